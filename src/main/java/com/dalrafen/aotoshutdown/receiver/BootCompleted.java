/*
 * Runs on boot. It turns the watchdog off, starts watchDogServer and resets the power-on/off
 * schedule on whichever board type is present. It then starts the clock through SettingClock.
 */
package com.dalrafen.aotoshutdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.aotoshutdown.service.SettingClock;
import com.dalrafen.aotoshutdown.service.watchDogServer;
import com.dalrafen.aotoshutdown.utils.McuUtil;

public class BootCompleted extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("tag", "bootcompeted");
		if (OSUtil.isGuoHui()) {
			McuUtil.disable_watchdog();// 关闭看门狗
		} else {
			OSUtil.ryWatchDog(context, 0);// 安润关闭看门狗
		}

		Intent servicewatch = new Intent(context, watchDogServer.class); // 看门狗服务
		context.startService(servicewatch);

		if (OSUtil.isGuoHui()) {
			McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) 0, (byte) 3,
					(byte) 0);
		} else {
			// With the feature disabled, TimeSettingRY sends only enable=false.
			OSUtil.TimeSettingRY(context, false, null, null, 0);
		}

		SettingClock.startClock(context);
	}
}
