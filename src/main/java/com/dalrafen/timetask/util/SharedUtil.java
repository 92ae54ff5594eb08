/*
 * Stores the app's settings in the private SharedPreferences file "timetask" through one lazily
 * created instance. Every setter commits synchronously. Getters fall back to defaults when a key
 * is absent: 1 for rule values, -1 for the machine execute and wakeup values, true for adb and
 * "55555" for the port. MACHINE_RULE_OPEN_Hight_CLOSE and MACHINE_RULE_CLOSE_Hight_OPEN are the
 * values that DataUtil.judgeMachineRule returns.
 */
package com.dalrafen.timetask.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    public static final String SP_NAME = "timetask";

    public static final String ADB = "adb";

    public static final String ADB_PORT = "adb_port";

    public static final String MACHINE_WAKEUP_VALUE = "machine_wakeup_value";

    public static final String MACHINE_EXECUTE_VALUE = "machine_execute_value";

    public static final String SCREEN_RULE = "screen_rule";
    public static final String VOLUME_RULE = "volume_rule";
    public static final String MACHINE_RULE = "machine_rule";
    public static final int MACHINE_RULE_OPEN_Hight_CLOSE = 1;
    public static final int MACHINE_RULE_CLOSE_Hight_OPEN = 2;


    static SharedUtil instance;
    SharedPreferences sp;

    /**
     * Only the first caller's Context opens the preferences; ctx is ignored on later calls.
     */
    public static SharedUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new SharedUtil();
            instance.sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    public void setValueByRule(String rule, int value) {
        // commit writes before returning and reports success, but that result is dropped here.
        sp.edit().putInt(rule, value).commit();
    }

    public int getValueByRule(String rule) {
        // The default of 1 equals MACHINE_RULE_OPEN_Hight_CLOSE when rule is MACHINE_RULE.
        return sp.getInt(rule, 1);
    }


    public void setMachineExecuteValue(int value) {
        sp.edit().putInt(MACHINE_EXECUTE_VALUE, value).commit();
    }

    public int getMachineExecuteValue() {
        // -1 means the value was never set.
        return sp.getInt(MACHINE_EXECUTE_VALUE, -1);
    }


    public void setMachineWakeupValue(int value) {
        sp.edit().putInt(MACHINE_WAKEUP_VALUE, value).commit();
    }

    public int getMachineWakeupValue() {
        return sp.getInt(MACHINE_WAKEUP_VALUE, -1);
    }

    public boolean getAdb() {
        return sp.getBoolean(ADB, true);
    }

    public void setAdb(boolean flag) {
        sp.edit().putBoolean(ADB, flag).commit();
    }

    public String getPort() {
        return sp.getString(ADB_PORT, "55555");
    }

    public void setPort(String port) {
        sp.edit().putString(ADB_PORT, port).commit();
    }
}
