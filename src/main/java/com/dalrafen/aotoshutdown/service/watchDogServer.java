/*
 * Keeps registered apps running. A receiver adds or removes packages in Packageslist from register
 * and stop broadcasts. A background thread started by onStartCommand polls every 100 seconds and
 * relaunches each package's callback activity or service; after repeated tries it force-kills the
 * package and starts it again. Each poll also broadcasts the reboot3g action, and an AlarmUtil is
 * started once before the loop. onDestroy unregisters the receiver, ends the loop, disables the
 * hardware watchdog through the platform path and stops the alarm.
 */
package com.dalrafen.aotoshutdown.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.aotoshutdown.receiver.AlarmUtil;
import com.dalrafen.aotoshutdown.utils.McuUtil;
import com.dalrafen.timetask.util.NetADBUtil;
import com.dalrafen.timetask.util.PackageUtils;

import java.util.concurrent.ConcurrentHashMap;

public class watchDogServer extends Service {
	static final String watch3G_ACTION = "com.dalrafen.Broadcast.reboot3g";

	/**
	 * Keyed by package name. The receiver writes to it on the main thread while the ticker thread
	 * iterates, hence a concurrent map.
	 */
	ConcurrentHashMap<String, HoldPackage> Packageslist = new ConcurrentHashMap<String, HoldPackage>();
	/**
	 * Loop flag for the ticker; onDestroy clears it.
	 */
	Boolean tag = true;
	AlarmUtil alarm;

	// 启动注册看门狗 Intent 字段 package,callbackActivity，callbackService 至少需要有个
	public static final String IntentRegisterDog = "com.dalrafen.startDog";
	// 停止注册看门狗 Intent 字段 package,callbackActivity，callbackService 至少需要有个
	public static final String IntentStopDog = "com.dalrafen.stopDog";
	BroadcastReceiver listen;

	@Override
	public void onCreate() {
		alarm = new AlarmUtil(getApplicationContext());
		// 监听启动进程广播
		if (listen == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(IntentRegisterDog);
			filter.addAction(IntentStopDog);
			listen = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String newpackage = intent.getStringExtra("package");
					String callbackService = intent.getStringExtra("callbackService");
					String callbackActivity = intent.getStringExtra("callbackActivity");
					// Broadcasts without a package are ignored. Registering a known package again
					// replaces its entry and resets its try count to 0.
					if (newpackage != null) {
						HoldPackage holdPackage = new HoldPackage();
						holdPackage.setPackageName(newpackage);
						holdPackage.setCallbackService(callbackService);
						holdPackage.setCallbackActivity(callbackActivity);
						holdPackage.setPackageTryNum(0);
						if (IntentRegisterDog.equals(intent.getAction())) {
							Packageslist.put(newpackage, holdPackage);
							Log.i("watchDogServer","start hold act:" + callbackActivity + "  service:" + callbackService);
						}
						if (IntentStopDog.equals(intent.getAction())) {
							if (Packageslist.containsKey(newpackage)) {
								Packageslist.remove(newpackage);
								Log.i("watchDogServer","close hold act:" + callbackActivity + "  service:" + callbackService);
							}
						}
					}
				}
			};
			// Only apps that hold the watchdog permission may register or stop a watched package.
			registerReceiver(listen, filter, "com.dalrafen.permission.WATCHDOG", null);
		}
		// The thread is only created here; onStartCommand starts it. A second start throws, and
		// that exception is swallowed, so repeated start commands never spawn a second loop.
		tickerThread = new Thread(ticker);
		// Self-registration happens unless the other package's StartHolder preference is false; a
		// missing package or preference counts as true.
		if (startholder(this)) {
			Intent intent = new Intent();
			intent.setAction(IntentRegisterDog);
			intent.putExtra("package", "com.talrevan");
			intent.putExtra("callbackActivity", "com.talrevan.MainActivity");
			sendBroadcast(intent);
		}
		super.onCreate();
	}

	public boolean startholder(Context cxt) {
		Boolean holder = true;
		SharedPreferences pre = null;
		try {
			Context otherContext = cxt.createPackageContext("com.talrevan", Context.CONTEXT_INCLUDE_CODE
					| Context.CONTEXT_IGNORE_SECURITY);
			pre = otherContext.getSharedPreferences("dalrafen_preferences", Context.MODE_WORLD_READABLE);
			holder = pre.getBoolean("StartHolder", true);
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.i("tag", "holder" + holder);
		return holder;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	Runnable ticker = new Runnable() {

		@Override
		public void run() {
			try {
				// Waits 10 seconds before starting the alarm and the first poll.
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			alarm.start();
			while (tag) {
				sendwatch3G();
				// Iterating a ConcurrentHashMap key set tolerates entries added or removed during
				// the loop.
				for (String key : Packageslist.keySet()) {
					HoldPackage value = Packageslist.get(key);
					try {
						// Packages that are not installed are skipped but stay in the map.
						if (PackageUtils.isinstallSoftware(watchDogServer.this, key)) {
							if (value.isActivity()) {
								// Each failed check adds one and a success resets the count to 0.
								// At counts 3, 7, 11 (count % 4 == 3) the package is killed and
								// relaunched. So three failed polls in a row force a kill and
								// restart.
								if (!PackageUtils.isAct(watchDogServer.this)) {
									value.addPackageTryNum();
									Intent intent = new Intent("android.intent.action.MAIN");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ComponentName cn = new ComponentName(key, value.getCallbackActivity());
									intent.setComponent(cn);
									startActivity(intent);
								} else {
									value.setPackageTryNum(0);
								}
								if (value.getPackageTryNum() % 4 == 3) {
									// Only names made of dotted identifiers reach the root shell
									// command.
									if (isPackageName(key)) {
										NetADBUtil.RootCmd("busybox killall " + key);
									}
									Intent intent = new Intent("android.intent.action.MAIN");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ComponentName cn = new ComponentName(key, value.getCallbackActivity());
									intent.setComponent(cn);
									startActivity(intent);
								}
							}
							if (value.isService()) {
								// The count rises on every poll and nothing here resets it. From
								// the second poll on, the service is started if it is not found,
								// and every fourth poll kills and restarts it regardless. An entry
								// with both callbacks shares one counter, which then rises twice
								// per poll.
								value.addPackageTryNum();
								if (value.getPackageTryNum() > 1) {
									if (!PackageUtils.isServiceExisted(watchDogServer.this, value.getCallbackService())) {
										Intent intent = new Intent();
										ComponentName componentName = new ComponentName(key, value.getCallbackService());
										intent.setComponent(componentName);
										startService(intent);
									}
								}
								if (value.getPackageTryNum() % 4 == 3) {
									if (isPackageName(key)) {
										NetADBUtil.RootCmd("busybox killall " + key);
									}
									Intent intent = new Intent();
									ComponentName componentName = new ComponentName(key, value.getCallbackService());
									intent.setComponent(componentName);
									startService(intent);
								}
							}
							Packageslist.put(key, value);
						}
					} catch (Exception e) {
						Log.e("watchDogServer", "revive " + key + " failed", e);
					}

				}
				try {
					// tag is checked only after this sleep, so the loop can run up to 100 seconds
					// after onDestroy.
					Thread.sleep(100 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

	};

	Thread tickerThread = null;

	private static boolean isPackageName(String name) {
		return name != null && name.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");
	}

	private void sendwatch3G() {
		Intent mIntent = new Intent();
		mIntent.setAction(watch3G_ACTION);
		sendBroadcast(mIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (tickerThread != null) {
			try {
				tickerThread.start();
			} catch (Exception e) {
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		if (listen != null) {
			unregisterReceiver(listen);
		}
		tag = false;
		if (!OSUtil.isGuoHui()) {
			OSUtil.ryWatchDog(this, 0);
		} else {
			McuUtil.disable_watchdog();
		}
		alarm.stop();
		super.onDestroy();
	}

	/**
	 * Entry for one watched package. isActivity and isService decide which revive branches run; an
	 * entry with neither callback is stored but never acted on.
	 */
	class HoldPackage {
		String packageName;
		int packageTryNum;
		String callbackActivity;
		String callbackService;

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
			this.packageTryNum++;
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

		public Boolean isActivity() {
			return callbackActivity != null;
		}

		public Boolean isService() {
			return callbackService != null;
		}

	}
}
