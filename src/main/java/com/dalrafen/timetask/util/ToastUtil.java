/*
 * Shows a short toast from either literal text or a string resource id. An int argument is always
 * treated as a resource id, so showing a number needs String.valueOf first.
 */
package com.dalrafen.timetask.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

}
