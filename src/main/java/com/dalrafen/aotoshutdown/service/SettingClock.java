/*
 * Schedules today's sleep alarm. It reads today's switch and sleep time, sets an RTC_WAKEUP alarm
 * three minutes before that time to fire the sleep receiver, and uses a java.util.Timer to run
 * itself again near 23:59. stopClock cancels that same alarm, clears the programmed power schedule
 * through the platform-specific path and removes the countdown overlay, but only when the given
 * week string matches today.
 */
package com.dalrafen.aotoshutdown.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrafen.aotoshutdown.Clock;
import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.aotoshutdown.receiver.sleep;
import com.dalrafen.aotoshutdown.utils.McuUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SettingClock {
	/**
	 * A single static timer, so each startClock call replaces the previous rerun instead of
	 * stacking another one.
	 */
	static Timer timer;

	public static void startClock(final Context context) {
		System.out.println("start clock");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int weekdate = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; 
		SharedPreferences sp = context.getSharedPreferences("timecofig", Context.MODE_PRIVATE);
		String defultsleeptime = context.getResources().getString(R.string.defultsleeptime);
		// Same Monday-as-0 index as the sleep receiver, e.g. Sunday wraps to 6.
		int time = weekdate-1;
		if(time<0){
			time +=7;
		}
		Boolean weekswitch = sp.getBoolean(Clock.weektime[time] + "Switch", true);
		String sleeptime = sp.getString(Clock.weektime[time] + "Sleeptime", defultsleeptime);
		SimpleDateFormat fmt = new SimpleDateFormat();
		fmt.applyPattern("HH:mm");
		try {
			Date d = fmt.parse(sleeptime);
			Calendar sleepAt = Calendar.getInstance();
			sleepAt.setTime(new Date());
			// Only hour and minute are taken from the parsed time; the date stays today's.
			sleepAt.set(Calendar.HOUR_OF_DAY, d.getHours());
			sleepAt.set(Calendar.MINUTE, d.getMinutes());
			sleepAt.set(Calendar.SECOND, 0);
			sleepAt.set(Calendar.MILLISECOND, 0);
			// The three-minute lead matches the CountTime countdown, e.g. a sleep time of 22:30
			// fires at 22:27:00.
			long nextalarmsleeptime = sleepAt.getTimeInMillis() - 1000 * 60 * 3;

			System.out.println("sleeptime:" + sleeptime + "next:" + nextalarmsleeptime + "now:" + System.currentTimeMillis());
			Intent sleepIntent = new Intent(context, sleep.class);
			// Request code 200 and the same intent give the same PendingIntent that stopClock
			// uses, so cancel removes any earlier alarm.
			PendingIntent sleeppi = PendingIntent.getBroadcast(context, 200, sleepIntent, 0);
			am.cancel(sleeppi);
			// The test uses the sleep time, not the alarm time. Between 22:27 and 22:30 the alarm
			// time is already past, and AlarmManager delivers a past time at once. An unparsable
			// time skips the alarm, but the daily rerun below is still scheduled.
			if (sleepAt.getTimeInMillis() >= System.currentTimeMillis()&&weekswitch) {
				sleep.cancelOnoff();
				am.set(AlarmManager.RTC_WAKEUP, nextalarmsleeptime, sleeppi);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Seconds and milliseconds are not reset, so the target keeps the current second.
		Calendar endOfDay = Calendar.getInstance();
		endOfDay.setTime(new Date());
		endOfDay.set(Calendar.HOUR_OF_DAY, 23);
		endOfDay.set(Calendar.MINUTE, 59);

		// The absolute difference is the delay, e.g. at 10:00:15 the rerun comes about 13 h 59 min
		// later.
		long later = Math.abs(endOfDay.getTimeInMillis() - System.currentTimeMillis());
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startClock(context);
			}
		}, later);

	}

	public static void stopClock(Context context, String  week) {
		int weekdate = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1; 
		// Here the week string is compared with the Sunday-as-0 value, not the Monday-as-0 index
		// used for the preference keys.
		if(week.equals(String.valueOf(weekdate))){
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent sleepIntent = new Intent(context, sleep.class);
			PendingIntent sleeppi = PendingIntent.getBroadcast(context, 200, sleepIntent, 0);
			am.cancel(sleeppi);
			if(OSUtil.isGuoHui()){
				McuUtil.setPowerOnOff((byte)0, (byte)3, (byte)0, (byte) 3, (byte)0);
			}else{
				OSUtil.TimeSettingRY(context,false, null, null, 0);
			}
			sleep.cancelOnoff();
		}
	}
}
