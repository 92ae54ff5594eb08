package com.dalrafen.timetask.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ContextUtils {

    /**
     * True while external storage is mounted and writable.
     */
    public static boolean sdCardIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's private data dir, with a trailing separator.
     */
    public static String getDataDir(Context ctx) {
        return ctx.getApplicationInfo().dataDir + File.separator;
    }
}
