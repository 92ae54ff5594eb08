/*
 * Controls the watchdog. start enables it along one of two paths chosen by OSUtil.isGuoHui, then
 * schedules a repeating wake-up broadcast to FeedWatchdog. That broadcast begins 1 s later and
 * repeats every 15 s, or every 10 s on the other path. stop cancels the PendingIntent that start
 * stores, so start should run first.
 */
package com.dalrafen.timetask.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.timetask.receiver.FeedWatchdog;

public class AlarmUtil {
	Context cxt;
	AlarmManager am;
	PendingIntent pi;

	public AlarmUtil(Context cxt) {
		this.cxt = cxt;
		this.am = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
	}

	public void start() {
		if (OSUtil.isGuoHui()) {
			McuUtil.enable_watchdog();
		} else {
			OSUtil.ryWatchDog(cxt, 1);
		}

		long iSchedule = System.currentTimeMillis() + 1000;
		long iAlarm = 15000; // 15s
		Intent FeedWatchdog_Intent = new Intent(cxt, FeedWatchdog.class);
		// Request code 19 and the same intent give back the same PendingIntent on every call,
		// which is what lets cancel find the earlier schedule.
		pi = PendingIntent.getBroadcast(cxt, 19, FeedWatchdog_Intent, 0);

		if (!OSUtil.isGuoHui()) {
			iAlarm = 10000; // 10s

		}

		// Cancelling first stops repeated start calls from stacking alarms.
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, iSchedule, iAlarm, pi);

	}

	public void stop() {
		am.cancel(pi);
		if (OSUtil.isGuoHui()) {
			McuUtil.disable_watchdog();

		} else {
			OSUtil.ryWatchDog(cxt, 0);
		}
	}
}
