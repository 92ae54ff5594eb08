/*
 * Receives a weekly power schedule as JSON in "data" and a task description in "task_data". On a
 * background thread it stores each day's times and switch in the "timecofig" preferences. It also
 * stores the adb flag in "Config", which BootReceiver reads, and broadcasts an update. After that
 * it reports the task as done. The report is sent only when the schedule was parsed.
 */
package com.dalrafen.aotoshutdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingTask extends BroadcastReceiver {

	private String[] week = { "monday", "tuesday", "wednesday", "thursday",
			"friday", "saturday", "sunday" };
	/**
	 * ResolvingTask uses this field, so onReceive must assign it before the thread starts.
	 */
	private SharedPreferences sp = null;

	@Override
	public void onReceive(final Context context, Intent intent) {

		sp = context.getSharedPreferences("timecofig", Context.MODE_PRIVATE);
		final String json = intent.getStringExtra("data");// 解析开关机信息
		final String task_data = intent.getExtras().getString("task_data"); // 解析需要返回的任务信息
		Log.i("task_data", task_data);
		Log.i("TaskTime", json);// 定时开关机信息

		new Thread() {
			// 先解析开关机时间，再返回任务信息
			@Override
			public void run() {
				if (ResolvingTask(context, json))// 解析开关机
					requestTask(context, task_data);// 返回任务信息，已经完成
				super.run();
			};
		}.start();

	}

	/**
	 * 解析开关机信息
	 * @return false when the schedule could not be read, and nothing was stored
	 */
	public boolean ResolvingTask(Context context, String json) {
		JSONTokener jsonParser;
		try {
			jsonParser = new JSONTokener(json);
			// "checkSwitch" is read before anything else is stored. If it is missing, or the text
			// is not valid JSON, the JSONException skips all storage and the method returns false.
			JSONObject jsonobject = (JSONObject) jsonParser.nextValue();
			context.getSharedPreferences("Config", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("checkApp",
							jsonobject.getBoolean("checkSwitch")).commit();// 修改adb的开关

			Map<String, Object> timeinfos = new HashMap<String, Object>();
			JSONObject timeinfo = null;

			for (int i = 0; i < 7; i++) {
				try {
					// A missing day is logged and skipped.
					timeinfo = jsonobject.getJSONObject(week[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}// 当天的开关机信息
				if (timeinfo != null)
					timeinfos.put(week[i], timeinfo);
				// Resetting to null means a day that fails to parse is never saved with the
				// previous day's object.
				timeinfo = null;
			}

			// 遍历所有开关信息，并保存
			Set<Map.Entry<String, Object>> set = timeinfos.entrySet();
			Iterator<Map.Entry<String, Object>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();

				Log.i("TAG", entry.getKey());
				String weekname = entry.getKey();
				SharedPreferences.Editor editor = sp.edit();
				// Days are saved under short key prefixes ("mon", "tue", "wed", "thur", "fir",
				// "sta", "sun"). Readers of "timecofig" must use these exact spellings.
				if ("monday".equalsIgnoreCase(weekname)) {
					saveTimeConfig(entry, editor, "mon");
				} else if ("tuesday".equalsIgnoreCase(weekname)) {
					saveTimeConfig(entry, editor, "tue");
				} else if ("wednesday".equalsIgnoreCase(weekname)) {
					saveTimeConfig(entry, editor, "wed");
				} else if ("thursday".equalsIgnoreCase(weekname)) {
					saveTimeConfig(entry, editor, "thur");
				} else if ("friday".equalsIgnoreCase(weekname)) {
					saveTimeConfig(entry, editor, "fir");
				} else if ("saturday".equalsIgnoreCase(weekname)) {
					saveTimeConfig(entry, editor, "sta");
				} else if ("sunday".equalsIgnoreCase(weekname)) {
					saveTimeConfig(entry, editor, "sun");
				}
			}
			// 发送广播更改开关机时间显示及经行相关操作

			Intent updateIntent = new Intent("com.dalrafen.aotoshutdown");
			context.sendBroadcast(updateIntent);
			return true;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	public void saveTimeConfig(Map.Entry<String, Object> entry, SharedPreferences.Editor editor,
			String day) {
		// Each field is stored on its own, so a missing field keeps its earlier stored value. For
		// example, monday {"wakeupTime":"07:30","sleepTime":"22:00","switch":true} stores
		// monWakeuptime "07:30", monSleeptime "22:00" and monSwitch true.
		JSONObject info = (JSONObject) entry.getValue();
		try {
			editor.putString(day + "Wakeuptime",
					info.getString("wakeupTime"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}// 设置开关机时间

		try {
			editor.putString(day + "Sleeptime",
					info.getString("sleepTime"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			editor.putBoolean(day + "Switch", info.getBoolean("switch"));// 开关机开关
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * 返回任务信息
	 */
	public void requestTask(Context context, String json) {
		JSONTokener jsonParser = new JSONTokener(json);
		JSONObject jsonobject;
		// If task_data can't be parsed, the report is still sent, with an empty task id and type.
		String taskid = "";
		String task_type = "";
		try {
			jsonobject = (JSONObject) jsonParser.nextValue();
			taskid = jsonobject.getString("TK_ID");
			task_type = jsonobject.getString("TK_TYPE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("taskid", taskid);
			jsonObject.put("status", "done");
			jsonObject.put("task_type", task_type);
			// The apikey and an empty data field are fixed values in every report.
			jsonObject.put("apikey", "0.0.0.1");
			jsonObject.put("data", "");

			Intent intent = new Intent("com.dalrafen.Broadcast.SendMsg");
			intent.putExtra("data",jsonObject.toString());

			context.sendBroadcast(intent);//input send message ,return task 
			Log.i("log", jsonObject.toString());
			Log.i("log", intent.getStringExtra("data"));

			Log.i("log", "request task!!!");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
