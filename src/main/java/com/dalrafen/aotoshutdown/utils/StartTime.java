/*
 * Returns the time from today's sleep time to the next wake-up, in Format.time units, using
 * per-weekday times and switches from the timecofig preferences with string-resource defaults.
 */
package com.dalrafen.aotoshutdown.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrafen.aotoshutdown.R;

import java.util.Calendar;

public class StartTime {

	public static long gettime(Context context) {
		long starttime = 0;
		String defultsleeptime = context.getResources().getString(R.string.defultsleeptime);
		String defultwakeuptime = context.getResources().getString(R.string.defultwakeuptime);
		String[] weekString = new String[] {"sun","mon","tue","wed","thur","fir","sta"};
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// DAY_OF_WEEK is 1 for Sunday through 7, so week is 0 to 6, matching weekString.
		int week = calendar.get(Calendar.DAY_OF_WEEK) -1;
		SharedPreferences sp = context.getSharedPreferences("timecofig", Context.MODE_PRIVATE);
		String sleeptime = sp.getString(weekString[week]+"Sleeptime", defultsleeptime);
		String wakeuptime = sp.getString(weekString[week]+"Wakeuptime", defultwakeuptime);
		// A sleep time later than the wake-up time means waking falls on a later day: the first of
		// the next six days whose switch is on (default on) is used, and if none is on the result
		// stays 0.
		if(Format.time(sleeptime)>Format.time(wakeuptime)){
			int count=1;
			for(int i=week+1;i<week+7;i++){
				if(sp.getBoolean(weekString[i%7]+"Switch", true)){
					String nextwakeuptime = sp.getString(weekString[i%7]+"Wakeuptime", defultwakeuptime);
					starttime = Format.time(nextwakeuptime)+Format.time("24:00")*count-Format.time(sleeptime);	
					break;
				}
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+count);
				count=count+1;
			}
		}else{
			starttime = Format.time(wakeuptime)-Format.time(sleeptime);	
		}
		return starttime;
	}
}
