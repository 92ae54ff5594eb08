/*
 * On each call, GuoHui devices feed the watchdog through McuUtil, and other devices call
 * OSUtil.ryWatchDog with argument 2.
 */
package com.dalrafen.timetask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.aotoshutdown.OSUtil;

import com.dalrafen.timetask.util.McuUtil;

public class FeedWatchdog extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if (OSUtil.isGuoHui()) {
            McuUtil.feed_watchdog();
        } else {
            OSUtil.ryWatchDog(context, 2);
        }
	}

}
