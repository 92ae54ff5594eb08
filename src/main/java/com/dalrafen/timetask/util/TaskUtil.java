/*
 * Schedules and cancels weekly AlarmManager broadcasts to the machine and volume receivers. The
 * two execute methods turn a delay in minutes into milliseconds and hand executeTask an Intent
 * that carries their extra. executeTask sets a wake-up alarm that first fires after that delay and
 * then repeats every seven days. An alarm is matched by request code and target receiver, so
 * cancelTask must get the request code that was used to schedule it.
 */
package com.dalrafen.timetask.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.timetask.receiver.ExecuteMachineTask;
import com.dalrafen.timetask.receiver.ExecuteVolumeTask;

public class TaskUtil {

    static TaskUtil instance;

    public static TaskUtil getInstance() {
        if (instance == null) {
            instance = new TaskUtil();
        }
        return instance;
    }


    /**
     * closeTimeInterval is in minutes from now: 120 gives (120-3)*60*1000 = 7,020,000 ms. An
     * interval of -1 is passed on as -1 ms, and any interval below 3 also yields a start time
     * already past.
     */
    public void executeMachineTask(Context context, int requestCode, long closeTimeInterval, long openTimeInterval) {
        Intent intent = new Intent(context, ExecuteMachineTask.class);
        intent.putExtra("openTimeInterval", openTimeInterval);
        //关机时间前3分钟执行
        long triggerTime = (closeTimeInterval - 3) * 60 * 1000;
        executeTask(context, requestCode, closeTimeInterval == -1 ? -1 : triggerTime, intent);

    }

    public void executeVolumeTask(Context context, int requestCode, long executeTimeInterval, int volumeValue) {
        Intent intent = new Intent(context, ExecuteVolumeTask.class);
        intent.putExtra("taskValue", volumeValue);
        // 90 minutes gives 5,400,000 ms.
        long triggerTime = executeTimeInterval * 60 * 1000;
        executeTask(context, requestCode, triggerTime, intent);
    }

    public void executeTask(Context context, int requestCode, long triggerTime, Intent intent) {
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same request code and
        // receiver takes the new extras, and the alarm set on it replaces the earlier one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device; INTERVAL_DAY * 7 repeats the
        // alarm weekly.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerTime, AlarmManager.INTERVAL_DAY * 7, pIntent);
    }

    public void cancelTask(Context context, int requestCode) {
        // Volume alarms use requestCode -2 and machine alarms -1; the intent names the receiver
        // of that alarm so that it matches.
        Intent intent = new Intent(context, requestCode == -2 ? ExecuteVolumeTask.class : ExecuteMachineTask.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Matching ignores extras, so the bare intent built above is enough to cancel the alarm.
        am.cancel(pIntent);
        LogUtil.d("cancel requestCode:" + requestCode + " task");
    }

}
