/*
 * Opens wireless adb on a port after a delay. The port and run-now flag come from the intent's
 * extras. Without extras, the "checkApp" preference that SettingTask stores decides whether to run
 * at all. A background thread applies the port through PortSetter.
 */
package com.dalrafen.aotoshutdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrafen.aotoshutdown.utils.PortGetter;
import com.dalrafen.aotoshutdown.utils.PortSetter;

public class BootReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.dalrafen.plus.wireless_adb";
	RunOpenAdbThread runOpenAdb;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final SharedPreferences preferences = context.getSharedPreferences(
				"Config", 0);

		// The port comes from the "param" extra when present, or else from the saved PORT
		// preference. 55555 is the fallback in both cases.
		int port = 55555;
		boolean runnow = false;
		if (intent.getExtras() != null) {
			if (intent.getExtras().containsKey("param"))
				port = intent.getExtras().getInt("param", 55555);
			else
				port = preferences.getInt("PORT", 55555);
			int ports = new PortGetter().get();
			// If PortGetter already reports the requested port, nothing is started.
			if (ports == port)
				return;
			if (intent.getExtras().containsKey("runnow"))
				runnow = intent.getExtras().getBoolean("runnow", false);
		} else {
			Boolean adb = preferences.getBoolean("checkApp", true);
			if (!adb)
				return;
		}
		// A new thread starts only when none exists or the previous one has finished, so two
		// threads never run at once.
		if (runOpenAdb != null && !runOpenAdb.isAlive() || runOpenAdb == null) {
			runOpenAdb = new RunOpenAdbThread(port, runnow);
			runOpenAdb.start();
		}
	}

	class RunOpenAdbThread extends Thread {
		int port = 55555;
		boolean nowrun = true;

		public RunOpenAdbThread(int port, boolean nowrun) {
			this.port = port;
			this.nowrun = nowrun;
		}

		@Override
		public void run() {
			try {
				// Unless asked to run now, the thread waits 10 seconds before setting the port. An
				// interrupt during the wait skips the set entirely.
				if (!nowrun)
					sleep(10000L);
				new PortSetter(port).set();
			} catch (InterruptedException e) {
			}
		}
	}
}
