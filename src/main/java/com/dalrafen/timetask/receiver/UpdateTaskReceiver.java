/*
 * Reacts to two broadcasts. After boot, it either shows FManager's view, when the boot time falls
 * inside the stored sleep window, or replays the stored machine and volume schedules through
 * MachineCard and VolumeCard. In both cases it then runs the watchdog and power-timer setup and
 * starts WatchDogServer. The com.dalrafen.aotoshutdown action restarts WatchDogServer.
 */
package com.dalrafen.timetask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.aotoshutdown.OSUtil;

import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.server.WatchDogServer;
import com.dalrafen.timetask.util.DataUtil;
import com.dalrafen.timetask.util.FManager;
import com.dalrafen.timetask.util.LogUtil;
import com.dalrafen.timetask.util.McuUtil;
import com.dalrafen.timetask.util.SharedUtil;
import com.dalrafen.timetask.weight.MachineCard;
import com.dalrafen.timetask.weight.VolumeCard;

import java.util.List;

public class UpdateTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            System.out.println("开机启动,执行..............");
            System.out.println("开机启动,清空配置");
            if (!isLegal(context)) {
                FManager.createFView(context);
            } else {
                List<Detail> details = DBService.getInstance(context).getDetailsByType(Detail.TYPE_MACHINE);
                // Reuses the rule ReceiverTask saved under "machine_rule", so boot replays the
                // schedule with the same rule it was applied with.
                int rule = SharedUtil.getInstance(context).getValueByRule("machine_rule");
                MachineCard.execute(context, MachineCard.getFilterList(details, null), rule, true);
                List<Detail> volumeDetail = DBService.getInstance(context).getDetailsByType(Detail.TYPE_VOLUME);
                VolumeCard.execute(context, VolumeCard.getFilterList(volumeDetail, null));
            }
            feeddog(context);

        } else if (intent.getAction().equals("com.dalrafen.aotoshutdown")) {
            Intent aotoshutdown = new Intent(context, WatchDogServer.class);
            context.stopService(aotoshutdown);
            // Stopping first makes the service go through a fresh start even if it is already
            // running.
            context.startService(aotoshutdown);
        }
        System.out.println("getReceiver");
    }


    /**
     * Runs the watchdog call for the device kind, starts WatchDogServer, and then sends a fixed
     * power-timer call for the same device kind.
     */
    private void feeddog(Context context) {
        if (OSUtil.isGuoHui()) {
            McuUtil.disable_watchdog();
        } else {
            OSUtil.ryWatchDog(context, 0);
        }

        Intent servicewatch = new Intent(context, WatchDogServer.class);
        context.startService(servicewatch);

        if (OSUtil.isGuoHui()) {
            McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) 0, (byte) 3, (byte) 0);
        } else {
            OSUtil.TimeSettingRY(context, false, null, null, 0);
        }

    }

    private boolean isLegal(Context ctx) {
        boolean legal = true;
        int sleep = SharedUtil.getInstance(ctx).getMachineExecuteValue();
        int wake = SharedUtil.getInstance(ctx).getMachineWakeupValue();
        // Not legal when the current minute is after sleep and more than seven minutes before
        // wake: sleep 60, wake 420 and now 180 give 413 > 180 and 60 < 180, so the result is
        // false.
        if (wake - 7 > DataUtil.getCurrentDayMinute() && sleep < DataUtil.getCurrentDayMinute()) {
            legal = false;
            LogUtil.d("isLegal---->false");
        } else {
            LogUtil.d("isLegal---->true");
        }
        return legal;
    }
}
