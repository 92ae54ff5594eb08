/*
 * Keeps at most one ConfirmAlert overlay window in static state and caches the WindowManager and
 * screen size on first use. createFView adds the overlay only while ca is null. removeFView
 * removes the view that ca holds and clears the reference so that the next createFView builds a
 * new one, so it expects a prior createFView.
 */
package com.dalrafen.timetask.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalrafen.timetask.weight.ConfirmAlert;

public class FManager {

    /**
     * Set by the first getWindowManager call and zero until then.
     */
    public static int screenWidth;
    public static int screenHeight;


    private static WindowManager mWindowManager;

    public static ConfirmAlert ca;
    public static WindowManager.LayoutParams mblp;


    public static void createFView(Context ctx) {
        // Runs before the layout so that screenWidth and screenHeight are filled when x and y are
        // computed.
        getWindowManager(ctx);
        // show the confirm alert as an overlay window
        if (ca == null) {

            ca = new ConfirmAlert(ctx);
            // The constructor argument is taken as the window type, which the next line
            // overwrites.
            mblp = new WindowManager.LayoutParams(256);
            mblp.type = WindowManager.LayoutParams.TYPE_PHONE;
            mblp.format = PixelFormat.RGBA_8888;
            mblp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mblp.gravity = Gravity.LEFT | Gravity.TOP;
            // Puts the top-left corner of the 320x200 window at the screen centre, for example
            // (960, 540) on a 1920x1080 display.
            mblp.x = screenWidth / 2;
            mblp.y = screenHeight / 2;
            mblp.width = 320;
            mblp.height = 200;

            // The alert keeps this same params object that is used to add it.
            ca.setParams(mblp);
            getWindowManager(ctx).addView(ca, mblp);
        }
    }

    public static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        }
        return mWindowManager;
    }



    public static void removeFView(Context ctx) {
        getWindowManager(ctx).removeView(ca);

        ca = null;
    }


}
