package com.dalrafen.timetask;

import android.support.v4.app.DialogFragment;

/**
 * The contact dialog of the action_contact menu item.
 */
public class QuickContactFragment extends DialogFragment {
}
