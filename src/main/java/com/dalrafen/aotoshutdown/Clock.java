/*
 * Drives a weekly power schedule screen: each weekday has a sleep time, a wake-up time and an
 * on/off switch, plus one general pair that can be copied to every day. The values live in the
 * "timecofig" preferences under keys built from a Monday-first day prefix, such as "monSleeptime"
 * and "monSwitch", and initView refills the views from there. A per-day edit goes through a time
 * picker whose listener checks the new time against now, the same day's other time and the
 * neighbouring days before storing it. When today's entry or switch changes, SettingClock is
 * restarted or stopped, and turning today off also sends a command through McuUtil. A separate
 * checkbox sends a broadcast and keeps its state in the "Config" preferences.
 */
package com.dalrafen.aotoshutdown;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalrafen.aotoshutdown.service.SettingClock;
import com.dalrafen.aotoshutdown.service.watchDogServer;
import com.dalrafen.aotoshutdown.utils.Format;
import com.dalrafen.aotoshutdown.utils.McuUtil;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Serves as the click listener for the time views and the save button, and as the checked-change
 * listener for the seven day switches, telling them apart by view id.
 */
public class Clock extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Preferences named "timecofig", holding per-day times, day switches and the general times;
	 * assigned in initView, so it is null until init has run.
	 */
	private SharedPreferences sp;
	/**
	 * Preferences named "Config", holding the "checkApp" checkbox state and the "count" flag
	 * cleared in onCreate.
	 */
	private SharedPreferences config;
	private TextView firSleepTime;
	private TextView firWakeupTime;
	private TextView thurSleepTime;
	private TextView thurWakeupTime;
	private TextView wedSleepTime;
	private TextView wedWakeupTime;
	private TextView tueSleepTime;
	private TextView tueWakeupTime;
	private TextView monSleepTime;
	private TextView monWakeupTime;
	private TextView staSleepTime;
	private TextView staWakeupTime;
	private TextView sunSleepTime;
	private TextView sunWakeupTime;
	private TextView wakeupTime1;
	private TextView sleepTime1;
	private Button save;
	private TextView date;
	/**
	 * Pads hours and minutes to two digits, so 7 becomes "07" and stored times read like "07:05",
	 * the form calculateTime splits on the colon.
	 */
	DecimalFormat df = new DecimalFormat("00");
	
	/**
	 * Fallback shown and compared whenever a time key has never been stored; loaded in onCreate
	 * before init needs it.
	 */
	private String defultsleeptime;
	private String defultwakeuptime;
	private Switch monSwitch;
	private Switch tueSwitch;
	private Switch wedSwitch;
	private Switch thurSwitch;
	private Switch firSwitch;
	private Switch staSwitch;
	private Switch sunSwitch;
	private CheckBox adb;
	/**
	 * Loads the default times first because init and initView use them as fallbacks, then wires
	 * the listeners, starts the watchdog service and the schedule, and finally clears the "count"
	 * flag in Config, which init has assigned by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock);
		defultsleeptime = getResources().getString(R.string.defultsleeptime);
		defultwakeuptime = getResources().getString(R.string.defultwakeuptime);

		// init must come before listenerInit: the switches and the checkbox get their stored state
		// while no listener is attached, so restoring them fires neither onCheckedChanged nor a
		// broadcast.
		init();
		listenerInit();
		// 开启看门狗服务
		Intent servicewatch = new Intent(this, watchDogServer.class);
		// The watchdog service is started here on each creation, and again whenever today's switch
		// is turned off.
		startService(servicewatch);
		//开启定时任务
		SettingClock.startClock(this);
		
		SharedPreferences.Editor editor = config.edit();
		editor.putBoolean("count", false);
		editor.commit();
		
	}

	/**
	 * Registers this activity for the sixteen time views, the save button and the seven switches;
	 * the checkbox gets its own listener.
	 */
	private void listenerInit() {
		monSleepTime.setOnClickListener(this);
		monWakeupTime.setOnClickListener(this);
		tueSleepTime.setOnClickListener(this);
		tueWakeupTime.setOnClickListener(this);
		wedSleepTime.setOnClickListener(this);
		wedWakeupTime.setOnClickListener(this);
		thurSleepTime.setOnClickListener(this);
		thurWakeupTime.setOnClickListener(this);
		firSleepTime.setOnClickListener(this);
		firWakeupTime.setOnClickListener(this);
		staSleepTime.setOnClickListener(this);
		staWakeupTime.setOnClickListener(this);
		sunSleepTime.setOnClickListener(this);
		sunWakeupTime.setOnClickListener(this);
		sleepTime1.setOnClickListener(this);
		wakeupTime1.setOnClickListener(this);
		save.setOnClickListener(this);
		monSwitch.setOnCheckedChangeListener(this);
		tueSwitch.setOnCheckedChangeListener(this);
		wedSwitch.setOnCheckedChangeListener(this);
		thurSwitch.setOnCheckedChangeListener(this);
		firSwitch.setOnCheckedChangeListener(this);
		staSwitch.setOnCheckedChangeListener(this);
		sunSwitch.setOnCheckedChangeListener(this);
		// Each toggle sends the broadcast through checkApp and then stores the new state as
		// "checkApp", which init reads back with a default of true.
		adb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked){
					
					checkApp(true);
					config.edit().putBoolean("checkApp", true).commit();
				}else{
					checkApp(false);
					config.edit().putBoolean("checkApp", false).commit();
					
				}
				
			}
		});
	
	}
	/**
	 * 发送广播  平板adb
	 */
	public void checkApp(boolean checked){
		// The "param" extra carries 55555 when checked and -1 otherwise; "runnow" is true in both
		// cases.
		int port;
			if(checked){
				port = 55555;
			}else{
				port = -1;
			}
			
			Intent intent = new Intent("com.dalrafen.plus.wireless_adb");
			intent.putExtra("param", port);
			intent.putExtra("runnow", true);
			sendBroadcast(intent);
	}

	/**
	 * Looks up the views, fills the per-day times through initView, then the general times and
	 * switch states, and finally shows today's date with the weekday name and restores the
	 * checkbox.
	 */
	private void init() {
		monSleepTime = (TextView) findViewById(R.id.MonSleeptime);
		monWakeupTime = (TextView) findViewById(R.id.MonWakeUptime);
		tueSleepTime = (TextView) findViewById(R.id.TueSleeptime);
		tueWakeupTime = (TextView) findViewById(R.id.TueWakeUptime);
		wedSleepTime = (TextView) findViewById(R.id.WedSleeptime);
		wedWakeupTime = (TextView) findViewById(R.id.WedWakeUptime);
		thurSleepTime = (TextView) findViewById(R.id.ThurSleeptime);
		thurWakeupTime = (TextView) findViewById(R.id.ThurWakeUptime);
		firSleepTime = (TextView) findViewById(R.id.FirSleeptime);
		firWakeupTime = (TextView) findViewById(R.id.FirWakeUptime);
		staSleepTime = (TextView) findViewById(R.id.StaSleeptime);
		staWakeupTime = (TextView) findViewById(R.id.StaWakeUptime);
		sunSleepTime = (TextView) findViewById(R.id.SunSleeptime);
		sunWakeupTime = (TextView) findViewById(R.id.SunWakeUptime);
		sleepTime1 = (TextView) findViewById(R.id.Sleeptime);
		wakeupTime1 = (TextView) findViewById(R.id.WakeUptime);
		save = (Button) findViewById(R.id.Savetime);
		monSwitch = (Switch) findViewById(R.id.Monswitch);
		tueSwitch = (Switch) findViewById(R.id.Tueswitch);
		wedSwitch = (Switch) findViewById(R.id.Wedswitch);
		thurSwitch = (Switch) findViewById(R.id.Thurswitch);
		firSwitch = (Switch) findViewById(R.id.Firswitch);
		staSwitch = (Switch) findViewById(R.id.Staswitch);
		sunSwitch = (Switch) findViewById(R.id.Sunswitch);
		// initView also assigns sp and config, so it has to run before the reads below.
		initView();

		sleepTime1.setText(sp.getString("Sleeptime", defultsleeptime));
		wakeupTime1.setText(sp.getString("Wakeuptime", defultwakeuptime));

		// A switch that was never stored counts as on, the same default used wherever a switch is
		// read.
		monSwitch.setChecked(sp.getBoolean("monSwitch", true));
		tueSwitch.setChecked(sp.getBoolean("tueSwitch", true));
		wedSwitch.setChecked(sp.getBoolean("wedSwitch", true));
		thurSwitch.setChecked(sp.getBoolean("thurSwitch", true));
		firSwitch.setChecked(sp.getBoolean("firSwitch", true));
		staSwitch.setChecked(sp.getBoolean("staSwitch", true));
		sunSwitch.setChecked(sp.getBoolean("sunSwitch", true));

		date = (TextView) findViewById(R.id.date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());// 系统时间
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 to 6 and picks from
		// the Sunday-first names below; a Wednesday, for instance, gives 3.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 得到当前周
		String[] weeknames = new String[] {
				getResources().getString(R.string.sun),
				getResources().getString(R.string.mon),
				getResources().getString(R.string.tue),
				getResources().getString(R.string.wed),
				getResources().getString(R.string.thur),
				getResources().getString(R.string.fir),
				getResources().getString(R.string.sta) };

		String weekname = weeknames[week];// 和当前周对应的周几
		String data = Format.date();
		date.setText(data + "   " + weekname);
		config = getSharedPreferences("Config", Context.MODE_PRIVATE);
		adb = (CheckBox)findViewById(R.id.adb);
		// The checkbox shows as ticked when nothing has been stored.
		adb.setChecked(config.getBoolean("checkApp", true));

	}

	// 每次修改更新视图
	public void initView() {
		// Refills the fourteen per-day views from sp; called at start-up and twice by the save
		// button, so the views show what was last committed.
		sp = getSharedPreferences("timecofig", Context.MODE_PRIVATE);
		config = getSharedPreferences("Config", Context.MODE_PRIVATE);

		monSleepTime.setText(sp.getString("monSleeptime", defultsleeptime));
		monWakeupTime.setText(sp.getString("monWakeuptime", defultwakeuptime));

		tueSleepTime.setText(sp.getString("tueSleeptime", defultsleeptime));
		tueWakeupTime.setText(sp.getString("tueWakeuptime", defultwakeuptime));

		wedSleepTime.setText(sp.getString("wedSleeptime", defultsleeptime));
		wedWakeupTime.setText(sp.getString("wedWakeuptime", defultwakeuptime));

		thurSleepTime.setText(sp.getString("thurSleeptime", defultsleeptime));
		thurWakeupTime.setText(sp.getString("thurWakeuptime", defultwakeuptime));

		firSleepTime.setText(sp.getString("firSleeptime", defultsleeptime));
		firWakeupTime.setText(sp.getString("firWakeuptime", defultwakeuptime));

		staSleepTime.setText(sp.getString("staSleeptime", defultsleeptime));
		staWakeupTime.setText(sp.getString("staWakeuptime", defultwakeuptime));

		sunSleepTime.setText(sp.getString("sunSleeptime", defultsleeptime));
		sunWakeupTime.setText(sp.getString("sunWakeuptime", defultwakeuptime));

	}

	/**
	 * Per-day views pass settingtime their view, key, switch key and a day number from 1 for
	 * Monday to 7 for Sunday; the two general views go to setingtime; the save button copies the
	 * general pair to every day.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MonSleeptime:
			settingtime(monSleepTime, sp, "monSleeptime", "monSwitch", 1);
			break;
		case R.id.MonWakeUptime:
			settingtime(monWakeupTime, sp, "monWakeuptime", "monSwitch", 1);
			break;
		case R.id.TueSleeptime:
			settingtime(tueSleepTime, sp, "tueSleeptime", "tueSwitch", 2);
			break;
		case R.id.TueWakeUptime:
			settingtime(tueWakeupTime, sp, "tueWakeuptime", "tueSwitch", 2);
			break;
		case R.id.WedSleeptime:
			settingtime(wedSleepTime, sp, "wedSleeptime", "wedSwitch", 3);
			break;
		case R.id.WedWakeUptime:
			settingtime(wedWakeupTime, sp, "wedWakeuptime", "wedSwitch", 3);
			break;
		case R.id.ThurSleeptime:
			settingtime(thurSleepTime, sp, "thurSleeptime", "thurSwitch", 4);
			break;
		case R.id.ThurWakeUptime:
			settingtime(thurWakeupTime, sp, "thurWakeuptime", "thurSwitch", 4);
			break;
		case R.id.FirSleeptime:
			settingtime(firSleepTime, sp, "firSleeptime", "firSwitch", 5);
			break;
		case R.id.FirWakeUptime:
			settingtime(firWakeupTime, sp, "firWakeuptime", "firSwitch", 5);
			break;
		case R.id.StaSleeptime:
			settingtime(staSleepTime, sp, "staSleeptime", "staSwitch", 6);
			break;
		case R.id.StaWakeUptime:
			settingtime(staWakeupTime, sp, "staWakeuptime", "staSwitch", 6);
			break;
		case R.id.SunSleeptime:
			settingtime(sunSleepTime, sp, "sunSleeptime", "sunSwitch", 7);
			break;
		case R.id.SunWakeUptime:
			settingtime(sunWakeupTime, sp, "sunWakeuptime", "sunSwitch", 7);
			break;
		// setingtime replaces this view's listener, so only the first tap arrives here; later taps
		// go straight to the listener it installs.
		case R.id.Sleeptime:

			setingtime(sleepTime1);
			break;
		case R.id.WakeUptime:

			setingtime(wakeupTime1);
			break;
		// Copies the general sleep and wake-up times into all seven days without the per-day
		// picker checks. The day views still hold the previous times at this point, so they are
		// captured first and today's pair can be put back below.
		case R.id.Savetime:
			String sleep = sleepTime1.getText().toString();
			String wakeup = wakeupTime1.getText().toString();

			String monsleep = monSleepTime.getText().toString();
			String monwakeup = monWakeupTime.getText().toString();

			String tuesleep = tueSleepTime.getText().toString();
			String tuewakeup = tueWakeupTime.getText().toString();

			String wedsleep = wedSleepTime.getText().toString();
			String wedwakeup = wedWakeupTime.getText().toString();

			String thursleep = thurSleepTime.getText().toString();
			String thurwakeup = thurWakeupTime.getText().toString();

			String firsleep = firSleepTime.getText().toString();
			String firwakeup = firWakeupTime.getText().toString();

			String stasleep = staSleepTime.getText().toString();
			String stawakeup = staWakeupTime.getText().toString();

			String sunsleep = sunSleepTime.getText().toString();
			String sunwakeup = sunWakeupTime.getText().toString();

			// All fourteen keys are committed in one edit; the same editor is reused below to
			// restore today's pair.
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("monSleeptime", sleep).putString("monWakeuptime", wakeup);
			edit.putString("tueSleeptime", sleep).putString("tueWakeuptime", wakeup);
			edit.putString("wedSleeptime", sleep).putString("wedWakeuptime", wakeup);
			edit.putString("thurSleeptime", sleep).putString("thurWakeuptime", wakeup);
			edit.putString("firSleeptime", sleep).putString("firWakeuptime", wakeup);
			edit.putString("staSleeptime", sleep).putString("staWakeuptime", wakeup);
			edit.putString("sunSleeptime", sleep).putString("sunWakeuptime", wakeup);
			edit.commit();
			// Refreshes the day views from sp so that today's sleep view holds the new time when
			// it is compared with now below.
			initView();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());// 系统时间
			// 0 is Sunday and 6 is Saturday here, the same scale the switch handler uses for
			// stopClock.
			int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int m = calendar.get(Calendar.MINUTE);

			// Only today's entry is checked; the other days keep the copied times. For example, on
			// a Monday with the new sleep time 0 to 2 ahead of now by Format.time, only Monday's
			// old pair is written back.
			switch (week) {
			case 0:
				if (sp.getBoolean("sunSwitch", true)) {
					// If today's switch is on and the new sleep time is 0 to 2 ahead of now by
					// Format.time, today's previous times are restored and a message is shown.
					// Otherwise the schedule is restarted. When today's switch is off, nothing is
					// rescheduled.
					long tt = Format.time(sunSleepTime.getText().toString()) - Format.time(h + ":" + m);

					if (tt < 3 && tt >= 0) {
						edit.putString("sunSleeptime", sunsleep).putString("sunWakeuptime", sunwakeup);
						edit.commit();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.message4),
								Toast.LENGTH_LONG).show();
					} else {
						SettingClock.startClock(Clock.this);
					}
				}
				break;
			case 1:
				if (sp.getBoolean("monSwitch", true)) {
					long tt = Format.time(monSleepTime.getText().toString()) - Format.time(h + ":" + m);
					if (tt < 3 && tt >= 0) {
						edit.putString("monSleeptime", monsleep).putString("monWakeuptime", monwakeup);
						edit.commit();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.message4),
								Toast.LENGTH_LONG).show();
					} else {
						SettingClock.startClock(Clock.this);
					}
				}

				break;
			case 2:
				if (sp.getBoolean("tueSwitch", true)) {
					long tt = Format.time(tueSleepTime.getText().toString()) - Format.time(h + ":" + m);
					if (tt < 3 && tt >= 0) {
						edit.putString("tueSleeptime", tuesleep).putString("tueWakeuptime", tuewakeup);
						edit.commit();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.message4),
								Toast.LENGTH_LONG).show();
					} else {
						SettingClock.startClock(Clock.this);
					}
				}

				break;
			case 3:
				if (sp.getBoolean("wedSwitch", true)) {
					long tt = Format.time(wedSleepTime.getText().toString()) - Format.time(h + ":" + m);
					if (tt < 3 && tt >= 0) {
						edit.putString("wedSleeptime", wedsleep).putString("wedWakeuptime", wedwakeup);
						edit.commit();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.message4),
								Toast.LENGTH_LONG).show();
					} else {
						SettingClock.startClock(Clock.this);
					}
				}
				break;
			case 4:
				if (sp.getBoolean("thurSwitch", true)) {
					long tt = Format.time(thurSleepTime.getText().toString()) - Format.time(h + ":" + m);
					if (tt < 3 && tt >= 0) {
						edit.putString("thurSleeptime", thursleep).putString("thurWakeuptime", thurwakeup);
						edit.commit();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.message4),
								Toast.LENGTH_LONG).show();
					} else {
						SettingClock.startClock(Clock.this);
					}
				}

				break;
			case 5:
				if (sp.getBoolean("firSwitch", true)) {
					long tt = Format.time(firSleepTime.getText().toString()) - Format.time(h + ":" + m);
					if (tt < 3 && tt >= 0) {
						edit.putString("firSleeptime", firsleep).putString("firWakeuptime", firwakeup);
						edit.commit();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.message4),
								Toast.LENGTH_LONG).show();
					} else {
						SettingClock.startClock(Clock.this);
					}
				}

				break;
			case 6:
				if (sp.getBoolean("staSwitch", true)) {
					long tt = Format.time(staSleepTime.getText().toString()) - Format.time(h + ":" + m);
					if (tt < 3 && tt >= 0) {
						edit.putString("staSleeptime", stasleep).putString("staWakeuptime", stawakeup);
						edit.commit();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.message4),
								Toast.LENGTH_LONG).show();
					} else {
						SettingClock.startClock(Clock.this);
					}
				}

				break;

			default:
				break;
			}

			// Shows a restored pair if there was one; otherwise it repeats the earlier refresh.
			initView();

			break;
		default:
			break;
		}
	}

	/**
	 * Opens a 24-hour picker preset to the current time for one day's sleep or wake-up entry. week
	 * is 1 for Monday to 7 for Sunday; the chosen time is stored only if isSatisfy accepts it, and
	 * a rejection shows a toast.
	 */
	private void settingtime(final TextView tv, final SharedPreferences sp,
			final String timename, final String whoswitch, final int week) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Uses the subclass below, with empty onStop handling, for the per-day picker.
		TimeTimePickerDialog time = new TimeTimePickerDialog(Clock.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String setTime = df.format(hourOfDay) + ":"
								+ df.format(minute);
						// When isSatisfy returns false it has already shown the reason, and the
						// view and the stored value stay unchanged.
						if (isSatisfy(setTime, sp, timename)) {
							dateUpTime(tv, sp, timename, whoswitch, week,
									setTime);
						}

					}

					// Runs its checks in order and returns at the first failing one, so the first
					// two checks show at most one toast between them; validatePrevNext can add two
					// more.
					private boolean isSatisfy(String setTime,
							final SharedPreferences sp, final String timename) {
						String nowTime = getNowTime();
						int nowWeek = getNowWeek();
						// setWeek is a Monday-first index from 0 to 6, matching weektime and
						// getNowWeek.
						int setWeek = week - 1;
						// Only when the edited day is today must the new time be more than 3
						// minutes from now.
						if (nowWeek == setWeek) {
							// 当前时间
							Boolean isOverToNowTime = timeIsOverThreeMin(
									setTime, nowTime,
									R.string.toastRejectCurrentTime);
							// 如果当前时间无法设置，可以直接返回false
							if (!isOverToNowTime) {
								return false;
							}
						}

						// 设置的与当前配置时间
						String setOtherTime = getOtherTime(weektime, setWeek);
						// The sleep and wake-up times of the same day must also be more than 3
						// minutes apart; getOtherTime supplies the stored counterpart or its
						// default.
						Boolean isOverToConfigTime = timeIsOverThreeMin(
								setTime, setOtherTime, R.string.toastRejectLess3);
						// 如果设置时间不在合理范围，可以直接返回false
						if (!isOverToConfigTime) {
							return false;
						}

						// weektime here is the static Monday-first key list declared below, not a
						// local.
						return validatePrevNext(setTime, weektime, setWeek);
					}

					// A wake-up time is checked against the neighbouring days' sleep times and a
					// sleep time against their wake-up times; a key name with neither word is
					// refused.
					private boolean validatePrevNext(String setTime,
							String[] weektime, int setWeek) {
						if (timename.contains("Wake")) {
							return validatePrevNext(setWeek, weektime, setTime,
									"Sleeptime");
						} else if (timename.contains("Sleep")) {
							return validatePrevNext(setWeek, weektime, setTime,
									"Wakeuptime");
						}else{
							return false;
						}
						
					}

					private boolean validatePrevNext(int setWeek,
							String[] weektime, String setTime, String wakeOrSleep) {
						String prev = "";
						String next = "";
						// An unset neighbour time falls back to the default of its own kind.
						String defult = wakeOrSleep.equals("Sleeptime") ? defultsleeptime : defultwakeuptime;
						// Neighbours wrap around the week: Monday's previous day is Sunday at
						// index 6 and Sunday's next day is Monday at index 0. Callers only pass
						// setWeek from 0 to 6.
						if (setWeek > 0 && setWeek < 6) {
							prev = sp.getString(weektime[setWeek - 1]+ wakeOrSleep, defult);
							next = sp.getString(weektime[setWeek + 1]+ wakeOrSleep, defult);
						}else if(setWeek == 0){
							prev = sp.getString(weektime[6]+ wakeOrSleep, defult);
							next = sp.getString(weektime[setWeek + 1]+ wakeOrSleep, defult);
						}else if(setWeek == 6){
							prev = sp.getString(weektime[setWeek - 1]+ wakeOrSleep, defult);
							next = sp.getString(weektime[0]+ wakeOrSleep, defult);
						}
						
						// The later of the two days is shifted by a day: the chosen time against
						// the previous day's, the next day's against the chosen one. For example,
						// "00:01" becomes "24:01", which is 1441 minutes; against "23:59" (1439)
						// the day before, the gap is 2, so it is rejected.
						boolean isValidatePrev = timeIsOverThreeMin(
								addOneDay(setTime), prev, R.string.toastRejectLess3);
						// Both checks are evaluated before they are combined, so a time that fails
						// on both sides shows two toasts.
						boolean isValidateNext = timeIsOverThreeMin(
								setTime, addOneDay(next), R.string.toastRejectLess3);
						if (isValidatePrev && isValidateNext) {
							return true;
						}else{
							return false;
						}
					}

					// Returns the same day's opposite entry, falling back to its default; the key
					// names passed in from onClick each contain "Wake" or "Sleep".
					private String getOtherTime(String[] weektime, int setWeek) {
						if (timename.contains("Wake")) {
							return sp.getString(weektime[setWeek]
									+ "Sleeptime", defultsleeptime);
						} else if (timename.contains("Sleep")){
							return sp.getString(weektime[setWeek]
									+ "Wakeuptime", defultwakeuptime);
						}
						return null;
					}

					// The comparison is strict, so a gap of exactly 3 minutes fails. For example,
					// "10:00" against "10:03" is 600 against 603, a gap of 3, so the toast for
					// resId is shown and false returned.
					private boolean timeIsOverThreeMin(String time,
							String otherTime, int resId) {
						boolean isOverThreeMin = Math.abs(calculateTime(time)
								- calculateTime(otherTime)) > 3;

						if (!isOverThreeMin) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(resId),
									Toast.LENGTH_LONG).show();
						}
						return isOverThreeMin;
					}

					// Converts "HH:MM" to minutes since midnight, so "07:05" gives 425 and a
					// shifted "24:01" gives 1441.
					private int calculateTime(String time) {
						String[] times = time.split(":");
						String hour = times[0];
						String minute = times[1];
						return Integer.valueOf(hour) * 60
								+ Integer.valueOf(minute);
					}

					private int getNowWeek() {
						Calendar c = Calendar.getInstance();
						// Converts Calendar's Sunday-first DAY_OF_WEEK to a Monday-first index:
						// Sunday (1) maps to 6, Monday (2) to 0 and Saturday (7) to 5.
						int weeks[] = new int[] { 6, 0, 1, 2, 3, 4, 5 };
						return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];

					}

					private String getNowTime() {
						Calendar c = Calendar.getInstance();
						int h = c.get(Calendar.HOUR_OF_DAY);
						int m = c.get(Calendar.MINUTE);
						return df.format(h) + ":" + df.format(m);
					}

					private String addOneDay(String setTime) {
						// 返回设置时间+明天时间之和
						String[] times = setTime.split(":");
						// Integer.valueOf and 24 are added as numbers before any string
						// concatenation, so "07:30" becomes "31:30"; the minutes part is kept as
						// written.
						return Integer.valueOf(times[0]) + 24 + ":" + times[1];
					}

					// Shows and commits the accepted time, then, if the day's switch is on and the
					// day is today, restarts the schedule and shows a success toast. Edits to
					// other days or to switched-off days are only stored.
					private void dateUpTime(final TextView tv,
							final SharedPreferences sp, final String timename,
							final String whoswitch, int week, String time) {

						String[] weektime = new String[] { "mon", "tue", "wed",
								"thur", "fir", "sta", "sun" };
						tv.setText(time);
						sp.edit().putString(timename, time).commit();
						if (sp.getBoolean(whoswitch, true)) {
							String weekname = weektime[week - 1];
							// These two values are read only for the log line below.
							String sleeptime = sp.getString(weekname
									+ "Sleeptime", defultsleeptime);
							String wakeuptime = sp.getString(weekname
									+ "Wakeuptime", defultwakeuptime);
							System.out.println("时间被修改了，执行更新命令");

							// Maps the Monday-first day number to Calendar's Sunday-first scale:
							// week 1 (Monday) gives 1 and week 7 (Sunday) gives 0, matching
							// weeknum below.
							int weeks[] = new int[] { 1, 2, 3, 4, 5, 6, 0 };

							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(System.currentTimeMillis());// 系统时间
							int weeknum = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 得到当前周
							if (weeknum == weeks[week - 1]) {
								SettingClock.startClock(Clock.this);
								System.out.println(sleeptime + "---" + wakeuptime + "---" + week);
								Toast.makeText(Clock.this,
										getResources().getString(R.string.success),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, hour, minute, true);
		// Passing the dialog itself as the positive button's listener hands the press to
		// TimePickerDialog's own click handling, which reports the picked time to the listener
		// above.
		time.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				time);
		// The negative button does nothing beyond the dialog's default dismissal.
		time.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		time.show();
	}

	/**
	 * Monday-first day prefixes for preference keys; index 0 is "mon" and 6 is "sun", so an
	 * onClick day number n uses index n - 1.
	 */
	public static String weektime[] = new String[] { "mon", "tue", "wed", "thur", "fir", "sta", "sun" };

	/**
	 * Stores each switch change in sp. Turning a day on restarts the schedule whatever the day;
	 * turning it off acts only when that day is today, stopping SettingClock with the day on
	 * Calendar's scale ("1" for Monday to "6" for Saturday, "0" for Sunday), calling
	 * McuUtil.setPowerOnOff with the stored hour and minute, and starting the watchdog service
	 * again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Read with defaults of 0 and 3 when the keys are absent; each is cast to a byte for
		// McuUtil.
		int hour = sp.getInt("hour", 0);
		int minute = sp.getInt("minute", 3);
		SharedPreferences.Editor et = sp.edit();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());// 系统时间
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 得到当前周
		switch (buttonView.getId()) {

		case R.id.Monswitch:

			if (isChecked) {
				et.putBoolean("monSwitch", true);
				et.commit();
				SettingClock.startClock(Clock.this);
				System.out.println("我被开启了");

			} else {
				// The schedule is stopped only on today's day number; the false flag is committed
				// afterwards for any day.
				if (week == 1) {
					SettingClock.stopClock(Clock.this, "1");
					System.out.println("关闭定时开关机");
					McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hour,
							(byte) minute, (byte) 0);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.success1), Toast.LENGTH_LONG).show();
					
					Intent servicewatch = new Intent(this, watchDogServer.class);
					startService(servicewatch);
					
				}
				et.putBoolean("monSwitch", false);
				et.commit();
				System.out.println("我被关闭了");

			}
			break;
		case R.id.Tueswitch:

			if (isChecked) {
				et.putBoolean("tueSwitch", true);
				et.commit();
				SettingClock.startClock(Clock.this);
				System.out.println("我被开启了");

			} else {
				if (week == 2) {
					SettingClock.stopClock(Clock.this, "2");
					System.out.println("关闭定时开关机");
					McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hour,
							(byte) minute, (byte) 0);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.success1), Toast.LENGTH_LONG).show();
					
					Intent servicewatch = new Intent(this, watchDogServer.class);
					startService(servicewatch);
				}
				et.putBoolean("tueSwitch", false);
				et.commit();
				System.out.println("我被关闭了");

			}
			break;
		case R.id.Wedswitch:

			if (isChecked) {
				et.putBoolean("wedSwitch", true);
				et.commit();
				SettingClock.startClock(Clock.this);
				System.out.println("我被开启了");

			} else {
				if (week == 3) {
					SettingClock.stopClock(Clock.this, "3");
					System.out.println("关闭定时开关机");
					McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hour,
							(byte) minute, (byte) 0);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.success1), Toast.LENGTH_LONG).show();
					
					Intent servicewatch = new Intent(this, watchDogServer.class);
					startService(servicewatch);
				}
				et.putBoolean("wedSwitch", false);
				et.commit();
				System.out.println("我被关闭了");

			}
			break;
		case R.id.Thurswitch:

			if (isChecked) {
				et.putBoolean("thurSwitch", true);
				et.commit();
				SettingClock.startClock(Clock.this);
				System.out.println("我被开启了");

			} else {
				if (week == 4) {
					SettingClock.stopClock(Clock.this, "4");
					System.out.println("关闭定时开关机");
					McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hour,
							(byte) minute, (byte) 0);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.success1), Toast.LENGTH_LONG).show();
					
					Intent servicewatch = new Intent(this, watchDogServer.class);
					startService(servicewatch);
				}
				et.putBoolean("thurSwitch", false);
				et.commit();
				System.out.println("我被关闭了");

			}
			break;
		case R.id.Firswitch:

			if (isChecked) {
				et.putBoolean("firSwitch", true);
				et.commit();
				SettingClock.startClock(Clock.this);
				System.out.println("我被开启了");

			} else {
				if (week == 5) {
					SettingClock.stopClock(Clock.this, "5");
					System.out.println("关闭定时开关机");
					McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hour,
							(byte) minute, (byte) 0);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.success1), Toast.LENGTH_LONG).show();
					
					Intent servicewatch = new Intent(this, watchDogServer.class);
					startService(servicewatch);
				}
				et.putBoolean("firSwitch", false);
				et.commit();
				System.out.println("我被关闭了");

			}
			break;
		case R.id.Staswitch:

			if (isChecked) {
				et.putBoolean("staSwitch", true);
				et.commit();
				SettingClock.startClock(Clock.this);
				System.out.println("我被开启了");

			} else {
				if (week == 6) {
					SettingClock.stopClock(Clock.this, "6");
					System.out.println("关闭定时开关机");
					McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hour,
							(byte) minute, (byte) 0);

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.success1), Toast.LENGTH_LONG).show();
					
					Intent servicewatch = new Intent(this, watchDogServer.class);
					startService(servicewatch);
				}
				et.putBoolean("staSwitch", false);
				et.commit();
				System.out.println("我被关闭了");

			}
			break;
		case R.id.Sunswitch:

			if (isChecked) {
				et.putBoolean("sunSwitch", true);
				et.commit();
				SettingClock.startClock(Clock.this);
				System.out.println("我被开启了");

			} else {
				// Sunday is 0 on the Calendar scale that stopClock compares against too.
				if (week == 0) {
					SettingClock.stopClock(Clock.this, "0");
					System.out.println("关闭定时开关机");
					McuUtil.setPowerOnOff((byte) 0, (byte) 3, (byte) hour,
							(byte) minute, (byte) 0);

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.success1), Toast.LENGTH_LONG).show();
					
					Intent servicewatch = new Intent(this, watchDogServer.class);
					startService(servicewatch);
				}
				et.putBoolean("sunSwitch", false);
				et.commit();
				System.out.println("我被关闭了");

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Installs a click listener on the given view that opens a 24-hour picker for the general
	 * sleep or wake-up time, and opens the picker for this tap too.
	 */
	public void setingtime(final TextView textView) {
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				TimePickerDialog time01 = new TimePickerDialog(Clock.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// The picked time is compared with the other general view's text,
								// which init filled from sp or the default.
								switch (textView.getId()) {
								case R.id.Sleeptime:
									// A new time whose Format.time difference from the other
									// general time lies strictly between -3 and 3 is rejected.
									// Otherwise it is shown and stored under the general key.
									long time = Format.time(df.format(hourOfDay) + ":" + df.format(minute)) - Format.time(wakeupTime1.getText().toString());
									
									if(time < 3 && time > -3){
										
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.message3), Toast.LENGTH_LONG).show();
									}else {
										textView.setText(df.format(hourOfDay) + ":" + df.format(minute));
										sp.edit().putString("Sleeptime", df.format(hourOfDay) + ":" + df.format(minute)).commit();
									}
									
									break;
								case R.id.WakeUptime:
									long time1 = Format.time(df.format(hourOfDay) + ":" + df.format(minute)) - Format.time(sleepTime1.getText().toString());
									if(time1 < 3 && time1 > -3){
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.message3), Toast.LENGTH_LONG).show();
									}else {
										textView.setText(df.format(hourOfDay) + ":" + df.format(minute));
										sp.edit().putString("Wakeuptime", df.format(hourOfDay) + ":"+ df.format(minute)).commit();
									}
									break;

								default:
									break;
								}
							}
						}, hour, minute, true);
				time01.show();

			}
		});
		// Fires the new listener at once so that this first tap already opens the picker.
		textView.performClick();
	}

	/**
	 * Picker dialog whose onStop is empty, so stopping it runs none of TimePickerDialog's own stop
	 * handling; only settingtime uses it.
	 */
	class TimeTimePickerDialog extends TimePickerDialog {
		public TimeTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		protected void onStop() {
			// 不调用父类的 onStop()
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
