/*
 * Called by the repeating alarm from AlarmUtil, and feeds the watchdog on each tick through the
 * path that fits the board.
 */
package com.dalrafen.aotoshutdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.aotoshutdown.utils.McuUtil;

public class FeedWatchdog extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (OSUtil.isGuoHui()) {
			McuUtil.feed_watchdog();
		} else {// 安润
			OSUtil.ryWatchDog(context, 2);// 传2顾名思义就是喂狗
		}
		System.out.println("feeddog");
	}
}
