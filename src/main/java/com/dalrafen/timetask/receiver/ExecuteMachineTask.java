/*
 * Turns an alarm's openTimeInterval, counted in minutes, into a power-off three minutes from now
 * and a power-on that many minutes after the power-off. GuoHui hardware is driven through McuUtil,
 * and other devices through an OSUtil broadcast.
 */
package com.dalrafen.timetask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.aotoshutdown.OSUtil;

import com.dalrafen.timetask.util.LogUtil;
import com.dalrafen.timetask.util.McuUtil;

import java.util.Date;

public class ExecuteMachineTask extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long openTimeInterval = intent.getExtras().getLong("openTimeInterval");
        // Splits the minutes into hours and minutes, so 150 gives hor 2 and min 30.
        int min = (int) (openTimeInterval % 60);
        int hor = (int) (openTimeInterval / 60);

        LogUtil.d(String.format("Close machine after 3 minutes . Open machine after  %d hours and %d minutes", hor, min));
        if (OSUtil.isGuoHui()) {
            McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hor, (byte) min, (byte) 3);
        } else {
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime + 1000 * 60 * 3);
            Date onDate = new Date(currentTime + openTimeInterval * 60 * 1000 + 1000 * 60 * 3);
            OSUtil.TimeSettingByBroadcast(context, onDate, date);
        }

    }

}
