/*
 * On a shutdown broadcast, shows a toast and then turns the MCU watchdog off through McuUtil;
 * ACTION holds the shutdown action string.
 */
package com.dalrafen.timetask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.timetask.util.McuUtil;
import com.dalrafen.timetask.util.ToastUtil;

public class ShutdownReceiver extends BroadcastReceiver {
	public static final String ACTION = "android.intent.action.ACTION_SHUTDOWN"; 
	@Override
	public void onReceive(Context context, Intent intent) {
		ToastUtil.show(context, "关机广播");
		McuUtil.disable_watchdog();
	}

}
