/*
 * Broadcast receiver run by the sleep alarm. It stops the watchdog service and reads today's entry
 * from the "timecofig" preferences. If today is enabled, it programs the next power-on through one
 * of two paths chosen by OSUtil.isGuoHui, then starts the on-screen shutdown countdown. The
 * countdown lives in a static field, so startOnOff and cancelOnoff (which SettingClock also calls)
 * always act on the same instance.
 */
package com.dalrafen.aotoshutdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrafen.aotoshutdown.Clock;
import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.aotoshutdown.service.CountTime;
import com.dalrafen.aotoshutdown.service.watchDogServer;
import com.dalrafen.aotoshutdown.utils.Format;
import com.dalrafen.aotoshutdown.utils.McuUtil;
import com.dalrafen.aotoshutdown.utils.StartTime;

import java.util.Calendar;

public class sleep extends BroadcastReceiver {
	private SharedPreferences sp;

	@Override
	public void onReceive(Context context, Intent intent) {
		start(context);

	}

	private void start(Context context) {
		Intent servicewatch = new Intent(context, watchDogServer.class);
		context.stopService(servicewatch);
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so weekdate is 0 to 6 with Sunday as 0.
		int weekdate = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// weekcount shifts one day further so Monday is 0; Sunday gives 0 - 1 = -1, which the wrap
		// turns into 6.
		int weekcount = weekdate-1;
		if (weekcount < 0) {
			weekcount += 7;
		}

		SharedPreferences sp = context.getSharedPreferences("timecofig", Context.MODE_PRIVATE);

		String defultsleeptime = context.getResources().getString(R.string.defultsleeptime);
		String defultwakeuptime = context.getResources().getString(R.string.defultwakeuptime);

		// A day with no stored switch counts as enabled, and missing times fall back to the string
		// resources.
		Boolean weekswitch = sp.getBoolean(Clock.weektime[weekcount] + "Switch", true);
		String sleeptime = sp.getString(Clock.weektime[weekcount] + "Sleeptime", defultsleeptime);
		String wakeuptime = sp.getString(Clock.weektime[weekcount] + "Wakeuptime", defultwakeuptime);

		if (weekswitch) {
			long time = StartTime.gettime(context);
			// Results below 2, including zero and negatives, become 1.
			if (time < 2) {
				time = 1;
			}

			// The value is split as minutes, e.g. 125 gives hour 2 and minute 5.
			int hour = (int) (time / 60);
			int minute = (int) time % 60;
			System.out.println("close  3minutes start" + hour + ":" + minute);
			if(OSUtil.isGuoHui()){
				McuUtil.setPowerOnOff((byte)0, (byte)3, (byte)hour, (byte) minute, (byte)3);
			}else{
				int count = 0;
				// sleep time past wake-up time: wake up on the next enabled day
				if (Format.time(sleeptime) > Format.time(wakeuptime)) {
					// Scans the six following days, wrapping with i % 7. count ends as how many
					// days ahead the first enabled day is, e.g. Saturday (5) with Sunday off and
					// Monday on gives count 2. If none is enabled, count is 6 and today's wake-up
					// time is kept. When sleep is not after wake-up, count stays 0.
					for (int i = weekcount+1; i < weekcount + 7; i++) {
						count++;
						if (sp.getBoolean(Clock.weektime[i % 7] + "Switch", true)) {
							wakeuptime = sp.getString(Clock.weektime[i % 7] + "Wakeuptime", defultwakeuptime);
							break;
						}
					}
				}
				System.out.println("count:"+count);
				OSUtil.TimeSettingRY(context,true, sleeptime, wakeuptime, count);
				
			}
			startOnOff(context);
			
		}
	}

	/**
	 * Static because a receiver instance is created per broadcast, while the overlay must outlive
	 * it.
	 */
	private static CountTime countDownTimer;

	public static void startOnOff(Context context) {
		// Reusing the instance makes a second call restart the timer instead of adding another
		// overlay.
		if (countDownTimer == null) {
			countDownTimer = new CountTime(context);
		}
		countDownTimer.startTimerCount();
	}
	
	/**
	 * Nulling after onDestroy makes the next startOnOff build and attach a fresh overlay.
	 */
	public static void cancelOnoff(){
		if (countDownTimer != null) {
			countDownTimer.onDestroy();
			countDownTimer = null;
		}
	}

}
