/*
 * Static logging helpers that write to the Android log under one tag and, when fileout is set,
 * append the same message to log.txt in the app's base directory. The debug flag gates both
 * outputs. The four level methods differ only in the Log call, except that d prefixes the current
 * date and uses CRLF line ends. Exceptions from the file write are caught and printed instead of
 * reaching the caller.
 */
package com.dalrafen.timetask.util;

import android.util.Log;

import com.dalrafen.timetask.TaskApp;

import java.util.Date;

public class LogUtil {
    public final static String tag = "Napa";
    public static Boolean isPrint = false;
    public static Boolean debug = true;
    // 输出文件
    public static Boolean fileout = true; /* 默认打印到日志 */

    public static String from = "shafa";
    public static String type = "tuijian";
    public static String wechat_zhibo = "yes";

    /**
     * makeLogTag(DataUtil.class) gives "Napa_DataUtil"; the level methods below use the bare tag
     * instead.
     */
    public static String makeLogTag(Class<?> cls) {
        return tag + "_" + cls.getSimpleName();
    }

    public static void i(String ms) {
        // debug and fileout are Boolean objects, so setting either one to null makes this check
        // throw.
        if (debug) {
            Log.i(tag, ms);
            if (fileout) {
                try {
                    // The append flag is true, so log.txt grows with every call and is never
                    // truncated here.
                    FileUtil.SaveFileUTF8(TaskApp.getInstance().getBaseDir() + "/log.txt",
                            "\n" + ms + "\n", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void e(String ms) {
        if (debug) {
            Log.e(tag, ms);
            if (fileout) {
                try {
                    FileUtil.SaveFileUTF8(TaskApp.getInstance().getBaseDir() + "/log.txt",
                            "\n" + ms + "\n", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void d(String ms) {
        if (debug) {
            Log.d(tag, ms);
            if (fileout) {
                try {
                    // The date text runs directly into the message with no separator.
                    FileUtil.SaveFileUTF8(TaskApp.getInstance().getBaseDir() + "/log.txt",
                            "\r\n" + new Date().toString() + ms + "\r\n", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void w(String ms) {
        if (debug) {
            Log.w(tag, ms);
            if (fileout) {
                try {
                    FileUtil.SaveFileUTF8(TaskApp.getInstance().getBaseDir() + "/log.txt",
                            "\n" + ms + "\n", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
