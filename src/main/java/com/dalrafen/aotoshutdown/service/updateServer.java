/*
 * On each start command, this service reads a per-day on/off switch from the "timecofig"
 * preferences for seven days. For each day it calls SettingClock.stopClock with that day's key,
 * which runs "1" for mon through "6" for sta, with "0" for sun. For switched-on days it also reads
 * the saved sleep and wakeup times and calls SettingClock.startClock.
 */
package com.dalrafen.aotoshutdown.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.dalrafen.aotoshutdown.R;

public class updateServer extends Service {
	/**
	 * Assigned in onCreate and null until then, so updatetime relies on Android calling onCreate
	 * before onStartCommand.
	 */
	private SharedPreferences setings;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service is reached only by being
		// started.
		return null;
	}

	@Override
	public void onCreate() {
		// Whatever writes the switches and times must use this same file name; otherwise every
		// read below falls back to its default.
		setings = getSharedPreferences("timecofig",
				Context.MODE_PRIVATE);

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The whole update runs again on every start, so repeated starts repeat each stop and
		// start call.
		updatetime(this);
		return super.onStartCommand(intent, flags, startId);
	}

	private void updatetime(Context mcontext) {
		String defultsleeptime = mcontext.getResources().getString(
				R.string.defultsleeptime);
		String defultwakeuptime = mcontext.getResources().getString(
				R.string.defultwakeuptime);

		// A missing switch key reads as true, so with no saved settings all seven days take the
		// switched-on branch.
		boolean monSwitch = setings.getBoolean("monSwitch", true);
		boolean tueSwitch = setings.getBoolean("tueSwitch", true);
		boolean wedSwitch = setings.getBoolean("wedSwitch", true);
		boolean thurSwitch = setings.getBoolean("thurSwitch", true);
		boolean firSwitch = setings.getBoolean("firSwitch", true);
		boolean staSwitch = setings.getBoolean("staSwitch", true);
		boolean sunSwitch = setings.getBoolean("sunSwitch", true);

		if (monSwitch) {
			SettingClock.stopClock(mcontext, "1");
			// A day with no saved time falls back to the string resource read above.
			String sleeptime = setings.getString("monSleeptime",
					defultsleeptime);
			String wakeuptime = setings.getString("monWakeuptime",
					defultwakeuptime);
			SettingClock.startClock(mcontext);
		} else {
			SettingClock.stopClock(mcontext, "1");
		}

		if (tueSwitch) {
			SettingClock.stopClock(mcontext, "2");
			String sleeptime = setings.getString("tueSleeptime",
					defultsleeptime);
			String wakeuptime = setings.getString("tueWakeuptime",
					defultwakeuptime);
			SettingClock.startClock(mcontext);
		} else {
			SettingClock.stopClock(mcontext, "2");
		}

		if (wedSwitch) {
			SettingClock.stopClock(mcontext, "3");
			String sleeptime = setings.getString("wedSleeptime",
					defultsleeptime);
			String wakeuptime = setings.getString("wedWakeuptime",
					defultwakeuptime);
			SettingClock.startClock(mcontext);
		} else {
			SettingClock.stopClock(mcontext, "3");
		}

		if (thurSwitch) {
			SettingClock.stopClock(mcontext, "4");
			String sleeptime = setings.getString("thurSleeptime",
					defultsleeptime);
			String wakeuptime = setings.getString("thurWakeuptime",
					defultwakeuptime);
			SettingClock.startClock(mcontext);
		} else {
			SettingClock.stopClock(mcontext, "4");
		}

		if (firSwitch) {
			SettingClock.stopClock(mcontext, "5");
			String sleeptime = setings.getString("firSleeptime",
					defultsleeptime);
			String wakeuptime = setings.getString("firWakeuptime",
					defultwakeuptime);
			SettingClock.startClock(mcontext);
		} else {
			SettingClock.stopClock(mcontext, "5");
		}
		if (staSwitch) {
			SettingClock.stopClock(mcontext, "6");
			String sleeptime = setings.getString("staSleeptime",
					defultsleeptime);
			String wakeuptime = setings.getString("staWakeuptime",
					defultwakeuptime);
			SettingClock.startClock(mcontext);
		} else {
			SettingClock.stopClock(mcontext, "6");
		}
		if (sunSwitch) {
			// This day's key is "0", while the six days above use "1" to "6".
			SettingClock.stopClock(mcontext, "0");
			String sleeptime = setings.getString("sunSleeptime",
					defultsleeptime);
			String wakeuptime = setings.getString("sunWakeuptime",
					defultwakeuptime);
			SettingClock.startClock(mcontext);
		} else {
			SettingClock.stopClock(mcontext, "0");
		}
	}

}
