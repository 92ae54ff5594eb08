/*
 * Turns on the board's watchdog and then keeps it fed. It schedules a repeating wake-up alarm that
 * fires the FeedWatchdog receiver. stop cancels that alarm and turns the watchdog off. It uses the
 * PendingIntent that start created, so it must be called after start.
 */
package com.dalrafen.aotoshutdown.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.aotoshutdown.utils.McuUtil;

public class AlarmUtil {

	AlarmManager am;
	PendingIntent pi;
	Context cxt;

	public AlarmUtil(Context context) {
		this.cxt = context;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void start() {

		if (OSUtil.isGuoHui()) {
			McuUtil.enable_watchdog();// 开启看门狗
		} else {
			OSUtil.ryWatchDog(cxt, 1);// 安润开启看门狗
		}

		long iSchedule = System.currentTimeMillis() + 1000; // 1秒后开始
		long iAlarm = 15000;

		Intent FeedWatchdog1 = new Intent(cxt, FeedWatchdog.class);
		pi = PendingIntent.getBroadcast(cxt, 19, FeedWatchdog1, 0);

		// GuoHui boards are fed every 15 seconds and all others every 10 seconds.
		iAlarm = OSUtil.isGuoHui() ? 15000 : 10000; // 发送广播喂狗刷新时间

		// Any earlier alarm for this same PendingIntent (request code 19) is cleared first, so
		// calling start twice leaves only one schedule.
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, iSchedule, iAlarm, pi); // RTC_WAKEUP 设定的时间点后进行唤醒

	}

	public void stop() {
		am.cancel(pi);
		if (OSUtil.isGuoHui()) {
			McuUtil.disable_watchdog();// 关闭看门狗
		} else {
			OSUtil.ryWatchDog(cxt, 0);// 安润关闭看门狗
		}
	}
}
