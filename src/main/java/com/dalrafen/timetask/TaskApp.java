/*
 * Stores its application context and itself in static fields when the process starts, and creates
 * a base directory whose location depends on whether external storage is available. It also
 * defines the broadcast actions that MainActivity's receivers listen for. ctx stays null until
 * onCreate runs, so Dp2Px, Px2Dp and MainActivity's static setup all rely on that call having
 * happened first.
 */
package com.dalrafen.timetask;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.dalrafen.timetask.util.ContextUtils;
import com.dalrafen.timetask.util.FileUtil;

public class TaskApp extends Application {
    public static final String INTENT_LISTVIEW_REMOVE_ITEM="com.dalrafen.timetask.removeitem";

    public static final String INTENT_UPDATE_CLOSE_TIME_TV="com.dalrafen.timetask.update.closetimetv";

    public static Context ctx;

    public static TaskApp mApp;
    private String BASE_DIR;


    public static TaskApp getInstance() {

        if (mApp == null) {
            mApp = new TaskApp();
        }
        return mApp;
    }

    public String getBaseDir() {
        return BASE_DIR;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // ctx must be set before getRootPath, which reads it.
        ctx = getApplicationContext();
        BASE_DIR = getRootPath();

        mApp = this;

        init();

    }

    public void init() {
        // BASE_DIR is computed again, so repeated calls create the same directory.
        BASE_DIR = getRootPath();
        FileUtil.InitDirectory(BASE_DIR);
    }

    public static int Dp2Px(float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * scale + 0.5f);
    }


    public static int Px2Dp(float px) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // 5 px at density 1.5 gives 3.33 + 0.5, which truncates to 3 dp.
        return (int) (px / scale + 0.5f);
    }

    public String  getRootPath() {

        String baseDir = ContextUtils.sdCardIsAvailable() ?
                Environment.getExternalStorageDirectory() + "/nullahphotowall" :
                ContextUtils.getDataDir(ctx) + "nullahphotowall";

        return baseDir;
    }
}
