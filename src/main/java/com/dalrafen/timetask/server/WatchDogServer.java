/*
 * Keeps registered packages running. A broadcast receiver, which only senders holding the watchdog
 * permission can reach, adds entries to or removes them from Packageslist, keyed by package name.
 * A Timer, created on the first onStartCommand, runs TickerTask 10 s later and then every 100 s.
 * Each pass restarts the watchdog alarm through AlarmUtil and sends the watch3G broadcast. It then
 * relaunches the callback activity or service of each installed package when the check reports it
 * missing. onCreate must run first because it creates the AlarmUtil the task calls, and onDestroy
 * undoes the timer, receiver and watchdog.
 */
package com.dalrafen.timetask.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.aotoshutdown.OSUtil;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.dalrafen.timetask.util.AlarmUtil;
import com.dalrafen.timetask.util.LogUtil;
import com.dalrafen.timetask.util.McuUtil;
import com.dalrafen.timetask.util.NetADBUtil;
import com.dalrafen.timetask.util.PackageUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/* 
 * 提供给主控使用观察进程
 * 入参为广播 intent 的 extra
 * package 需要保活的包名
 * callbackService 需要调用的Service
 * callbackActivity 需要调起的Activity
 */
public class WatchDogServer extends Service {
	// 监听保活广播
	public static final String IntentRegisterDog = "com.dalrafen.startDog";
	// 停止保活
	public static final String IntentStopDog = "com.dalrafen.stopDog";
	static final String watch3G_ACTION = "com.dalrafen.Broadcast.reboot3g";
	/**
	 * Accepts dot-separated identifiers that each start with a letter: "a.b_1" matches, while
	 * "1a", "a..b" and "a b" are rejected, so such names never reach the map or the killall
	 * command built from the key.
	 */
	private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");
	BroadcastReceiver listen;
	/**
	 * The main thread changes this map through the receiver while the Timer thread iterates it,
	 * which is why a concurrent map is used.
	 */
	ConcurrentHashMap<String, HoldPackage> Packageslist = new ConcurrentHashMap<String, HoldPackage>();

	/**
	 * Created lazily so that repeated start commands never schedule a second task.
	 */
	Timer timer;
	Boolean tag = true;
	Thread tickerThread = null;
	Runnable ticker = new Runnable() {

		@Override
		public void run() {
			try {

				Thread.sleep(10 * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			alarm.start();
			while (tag) {
				sendwatch3G();
				for (String componentname : Packageslist.keySet()) {
					HoldPackage p = Packageslist.get(componentname);
					try {
						if (PackageUtils.isinstallSoftware(WatchDogServer.this, componentname)) {
							if (p.isActivity()) {
								if (!PackageUtils.isAct(WatchDogServer.this)) {
									p.addPackageTryNum();
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ComponentName cn = new ComponentName(componentname, p.getCallbackActivity());
									intent.setComponent(cn);
									startActivity(intent);
								} else {
									p.setPackageTryNum(0);
								}
								if (p.getPackageTryNum() % 4 == 3) {
									NetADBUtil.RootCmd("busybox killall " + componentname);
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ComponentName cn = new ComponentName(componentname, p.getCallbackActivity());
									intent.setComponent(cn);
									startActivity(intent);

								}
							}
							if (p.isService()) {
								if (!PackageUtils.isServiceExisted(WatchDogServer.this, p.getCallbackService())) {
									Intent intent = new Intent();
									ComponentName componentName = new ComponentName(componentname, p.getCallbackService());
									intent.setComponent(componentName);
									startService(intent);
									p.addPackageTryNum();
								} else {
									p.setPackageTryNum(0);
								}
								if (p.getPackageTryNum() % 4 == 3) {
									NetADBUtil.RootCmd("busybox killall " + componentname);
									Intent intent = new Intent();
									ComponentName componentName = new ComponentName(componentname, p.getCallbackService());
									intent.setComponent(componentName);
									startService(intent);
								}
							}
							Packageslist.put(componentname, p);
						}
					} catch (Exception e) {
						Log.e("watchDogServer", "revive " + componentname + " failed", e);
					}

				}
				try {

					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	// 喂看门狗出
	AlarmUtil alarm;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.d("WatchdogService onCreate");
		// Must exist before the timer fires, since TickerTask calls alarm.start() on every pass.
		alarm = new AlarmUtil(getApplicationContext());
		// Guards against registering the receiver twice.
		if (listen == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(IntentRegisterDog);
			filter.addAction(IntentStopDog);
			listen = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Either callback extra may be null; a null callback turns that check off for
					// the package (see isActivity and isService).
					String newpackage = intent.getStringExtra("package");
					String callbackService = intent.getStringExtra("callbackService");
					String callbackActivity = intent.getStringExtra("callbackActivity");
					if (newpackage != null && isPackageName(newpackage)) {
						HoldPackage holdPackage = new HoldPackage();
						holdPackage.setPackageName(newpackage);
						holdPackage.setCallbackService(callbackService);
						holdPackage.setCallbackActivity(callbackActivity);
						holdPackage.setPackageTryNum(0);

						// Registering a package again replaces its entry and resets its try count
						// to 0.
						if (IntentRegisterDog.equals(intent.getAction())) {
							Packageslist.put(newpackage, holdPackage);
							Log.i("watchDogServer", "start hold act:" + callbackActivity + "  service:" + callbackService);
						}
						// Removal only needs the package name; the callbacks are used for the log
						// line alone.
						if (IntentStopDog.equals(intent.getAction())) {
							if (Packageslist.containsKey(newpackage)) {

								Packageslist.remove(newpackage);
								Log.i("watchDogServer", "close hold act:" + callbackActivity + "  service:" + callbackService);
							}
						}
					}
				}
			};
			// Only apps that hold the watchdog permission may register or stop a watched package.
			registerReceiver(listen, filter, "com.dalrafen.permission.WATCHDOG", null);
		}

		tickerThread = new Thread(ticker);

		// The broadcast goes to this service's own receiver, where the sender must hold the
		// required permission. It registers a fixed package with only an activity callback, so
		// only the activity check applies to it.
		if (startholder(this)) {
			LogUtil.d("Now is need to holder talrevan");
			Intent intent = new Intent();
			intent.setAction("com.dalrafen.startDog");
			intent.putExtra("package", "com.talrevan");
			intent.putExtra("callbackActivity", "com.talrevan.MainActivity");
			sendBroadcast(intent);
		}
		super.onCreate();
	}

	/**
	 * Reads StartHolder from the other package's shared preferences. It returns true when that
	 * package is not found or the key is absent.
	 */
	public boolean startholder(Context cxt) {
		Boolean holder = true;

		try {
			Context mcxt = cxt.createPackageContext("com.talrevan",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sp = mcxt.getSharedPreferences("dalrafen_preferences", Context.MODE_WORLD_READABLE);
			holder = sp.getBoolean("StartHolder", true);
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.i("tag", "holder" + holder);
		return holder;
	}

	private static boolean isPackageName(String name) {
		return PACKAGE_NAME.matcher(name).matches();
	}

	// 重启3G需要定时发送此广播
	private void sendwatch3G() {
		Intent mIntent = new Intent();
		mIntent.setAction(watch3G_ACTION);
		sendBroadcast(mIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The null check
		// keeps a single timer across restarts.
		if (timer == null) {
			timer = new Timer();
			// Fixed-rate scheduling times each run from the first one, so a run that starts late
			// is followed by quicker runs to catch up.
			timer.scheduleAtFixedRate(new TickerTask(), 10 * 1000, 100 * 1000);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (listen != null) {
			unregisterReceiver(listen);
		}
		tag = false;
		// The watchdog is turned off here by the same two paths AlarmUtil uses; alarm.stop() then
		// also cancels the repeating feed alarm.
		if (!OSUtil.isGuoHui()) {
			OSUtil.ryWatchDog(this, 0);
		} else {
			McuUtil.disable_watchdog();
		}
		alarm.stop();

		super.onDestroy();
	}

	/**
	 * One watched package. packageTryNum counts failed checks since the last check that found the
	 * component, and it drives the kill-and-relaunch step.
	 */
	class HoldPackage {
		String packageName;
		int packageTryNum;
		String callbackService;
		String callbackActivity;

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public int getPackageTryNum() {
			return packageTryNum;
		}

		public void setPackageTryNum(int packageTryNum) {
			this.packageTryNum = packageTryNum;
		}

		public void addPackageTryNum() {
			this.packageTryNum += 1;
		}

		public String getCallbackActivity() {
			return callbackActivity;
		}

		public void setCallbackActivity(String callbackActivity) {
			this.callbackActivity = callbackActivity;
		}

		public String getCallbackService() {
			return callbackService;
		}

		public void setCallbackService(String callbackService) {
			this.callbackService = callbackService;
		}

		/**
		 * Returns true only when a callback activity was supplied.
		 */
		public Boolean isActivity() {
			if (this.callbackActivity != null) {
				return true;
			}
			return false;
		}

		public Boolean isService() {
			if (this.callbackService != null) {
				return true;
			}
			return false;
		}

	}

	/**
	 * One watchdog pass over every registered package; runs on the Timer thread.
	 */
	class TickerTask extends TimerTask {

		@Override
		public void run() {
			// Re-enables the watchdog and reschedules the feed alarm on every pass.
			alarm.start();
			sendwatch3G();
			for (String componentname : Packageslist.keySet()) {
				HoldPackage p = Packageslist.get(componentname);
				try {
					// A package that is not installed is skipped and its count is left as it is.
					if (PackageUtils.isinstallSoftware(WatchDogServer.this, componentname)) {
						if (p.isActivity()) {
							if (!PackageUtils.isAct(WatchDogServer.this)) {
								p.addPackageTryNum();
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ComponentName cn = new ComponentName(componentname, p.getCallbackActivity());
								intent.setComponent(cn);
								startActivity(intent);
							} else {
								p.setPackageTryNum(0);
							}
							// The count rises on each failed check and is reset to 0 by a passing
							// one. At 3, 7, 11 and so on, the process is killed through the root
							// shell and relaunched. If a package has both callbacks, both checks
							// share one counter: both failing takes it 0→1→2 on the first pass,
							// and on the second pass the activity check reaches 3 and triggers the
							// kill.
							if (p.getPackageTryNum() % 4 == 3) {
								NetADBUtil.RootCmd("busybox killall " + componentname);
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ComponentName cn = new ComponentName(componentname, p.getCallbackActivity());
								intent.setComponent(cn);
								startActivity(intent);

							}
						}
						if (p.isService()) {
							// Matches the service by class name only.
							if (!PackageUtils.isServiceExisted(WatchDogServer.this, p.getCallbackService())) {
								Intent intent = new Intent();
								ComponentName componentName = new ComponentName(componentname, p.getCallbackService());
								intent.setComponent(componentName);
								startService(intent);
								p.addPackageTryNum();
							} else {
								p.setPackageTryNum(0);
							}
							if (p.getPackageTryNum() % 4 == 3) {
								NetADBUtil.RootCmd("busybox killall " + componentname);
								Intent intent = new Intent();
								ComponentName componentName = new ComponentName(componentname, p.getCallbackService());
								intent.setComponent(componentName);
								startService(intent);
							}
						}
						Packageslist.put(componentname, p);
					}
				} catch (Exception e) {
					Log.e("watchDogServer", "revive " + componentname + " failed", e);
				}

			}
		}

	}
}
