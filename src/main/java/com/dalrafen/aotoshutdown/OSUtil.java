/*
 * Sends the device's power-schedule and watchdog settings as broadcasts, or runs shell commands as
 * root. isGuoHui picks the board family, and callers use it to choose between McuUtil and these
 * broadcasts. TimeSettingRY and TimeSettingByBroadcast both use turnDate to build {year, month,
 * day, hour, minute} arrays. Both static fields are shared by every caller, and TimeSettingRY
 * resets and changes c on each call.
 */
package com.dalrafen.aotoshutdown;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OSUtil {
	/**
	 * Writes dates as zero-padded text, so turnDate can split the result on "-" into exactly three
	 * numeric parts.
	 */
	static SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
	static Calendar c = Calendar.getInstance();

	/**
	 * 运行命令
	 */
	public String getRunCmd(String command) {

		// Writes the command and then "exit" to a root shell and waits for the shell to end. It
		// then reads, in one read, only the bytes already buffered, and returns "" if any step
		// throws.
		Process process = null;
		DataOutputStream os = null;
		DataInputStream is = null;
		String s = "";
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			is = new DataInputStream(process.getInputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
			byte[] data = new byte[is.available()];
			is.read(data);
			s = new String(data);
		} catch (Exception e) {
			// 出错时返回已有结果
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * 是否是国会板子
	 */
	public static boolean isGuoHui() {
		boolean isGuoHui = false;
		String device = Build.DEVICE;
		if (Build.MODEL.equalsIgnoreCase("SoftwinerEvb")
				|| device.equalsIgnoreCase("apollo-mbox101")
				|| device.equalsIgnoreCase("apollo-lbox102"))
			isGuoHui = true;
		// These checks run second, so a listed device is reported false even if the first test
		// matched.
		if (device.equals("sugar-yrx") || device.equals("mars-yrx")
				|| device.equals("sugar-adtv") || device.equals("mars-adtv")
				|| device.equals("56iqDS"))
			isGuoHui = false;
		return isGuoHui;
	}

	public static void TimeSettingRY(Context context, boolean isOffOn,
			String sleeptime, String wakeuptime, int wakeweekcount) {

		// An on/off schedule is built only when the feature is enabled and both times are given.
		// Each time must be "H:mm" text, so "07:30" gives onTimer {"07","30"} and hours and
		// minutes 7 and 30.
		int[] timerArray = null;
		if (isOffOn && sleeptime != null && wakeuptime != null) {
			String[] offTimer = sleeptime.split(":");// 关机
			String[] onTimer = wakeuptime.split(":");// 开机
			timerArray = new int[4];
			timerArray[0] = Integer.valueOf(onTimer[0]);// 开机时间，小时
			timerArray[1] = Integer.valueOf(onTimer[1]);// 开机时间，分钟
			timerArray[2] = Integer.valueOf(offTimer[0]);// 关机时间，小时
			timerArray[3] = Integer.valueOf(offTimer[1]);// 关机时间，分钟

		} else {
			timerArray = new int[] { 2014, 1, 1, 8, 30 }; // 默认设置

		}

		Intent mIntent = new Intent("android.56iq.intent.action.setpoweronoff");
		if (isOffOn && sleeptime != null && wakeuptime != null) { // 开关机设置解析
			// 开机时间详细
			// 天数加上下次开机天数
			c.setTime(new Date());
			// wakeweekcount moves the power-on date that many days past today, while the hour and
			// minute stay those of wakeuptime.
			c.add(Calendar.DAY_OF_MONTH, wakeweekcount);
			System.out.println("dd:" + c);
			int[] timerArrayDays = turnDate(timerArray, c.getTime());

			mIntent.putExtra("timeon", timerArrayDays);
			Log.e(OSUtil.class.getCanonicalName(),
					String.format(
							"timeOn --->>>  timerArrayDays[0] = %d,timerArrayDays[1] = %d,timerArrayDays[2] = %d,timerArrayDays[3] = %d,timerArrayDays[4] = %d ",
							timerArrayDays[0], timerArrayDays[1],
							timerArrayDays[2], timerArrayDays[3],
							timerArrayDays[4]));
			// 关机时间详细
			timerArrayDays = turnDate(new int[] { timerArray[2], timerArray[3] }, new Date());
				// The power-off date is always today, built from the hour and minute in
				// timerArray[2] and [3].
				mIntent.putExtra("timeoff", timerArrayDays);

			// 关机时间早于当前时间，则不发送
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			Calendar cal = Calendar.getInstance();
			System.out.println("km:sptime" + sleeptime);
			System.out.println("km:week相等");
			// Text comparison orders times correctly only for zero-padded "HH:mm", where "08:30"
			// sorts before "21:05". A sleeptime already past today returns without any broadcast.
			if (sleeptime.compareTo(sf.format(cal.getTime())) < 0) {
				System.out.println("km:不发送");
				return;
			}

		}
		// When disabled, the broadcast carries only enable=false and no times.
		mIntent.putExtra("enable", isOffOn);
		context.sendBroadcast(mIntent);
	}

	/**
	 * 通过广播设置开关机: timeon / timeoff 为 {年, 月, 日, 时, 分}
	 */
	public static void TimeSettingByBroadcast(Context context, Date on, Date off) {
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		String[] onTimer = hm.format(on).split(":");
		String[] offTimer = hm.format(off).split(":");
		Intent mIntent = new Intent("android.56iq.intent.action.setpoweronoff");
		// Each Date supplies its own hour and minute as well as its own date.
		mIntent.putExtra("timeon", turnDate(new int[] { Integer.valueOf(onTimer[0]), Integer.valueOf(onTimer[1]) }, on));
		mIntent.putExtra("timeoff", turnDate(new int[] { Integer.valueOf(offTimer[0]), Integer.valueOf(offTimer[1]) }, off));
		mIntent.putExtra("enable", true);
		context.sendBroadcast(mIntent);
	}

	/**
	 * 把日期和时分组合成 {年, 月, 日, 时, 分}
	 */
	public static int[] turnDate(int[] offOnHHMM, Date date) {

		int[] timeArray = new int[5];
		// The month comes from the formatted text, so it is 1-based. For example {22, 30} becomes
		// {year, month, day, 22, 30}.
		String currentData = simpleFormat.format(date);
		timeArray[0] = Integer.parseInt(currentData.split("-")[0]);
		timeArray[1] = Integer.parseInt(currentData.split("-")[1]);
		timeArray[2] = Integer.parseInt(currentData.split("-")[2]);
		timeArray[3] = offOnHHMM[0];
		timeArray[4] = offOnHHMM[1];

		return timeArray;
	}

	/**
	 * 看门狗
	 */
	public static void ryWatchDog(Context context, int valWatchDog) {
		// Callers pass 0 to turn the watchdog off, 1 to turn it on and 2 to feed it.
		Intent mIntent = new Intent("android.56iq.intent.action.watchdog");
		mIntent.putExtra("val",valWatchDog);
		context.sendBroadcast(mIntent);
	}
}
