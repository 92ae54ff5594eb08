/*
 * Shows a full-screen overlay window that takes no focus or touches. It runs a three-minute
 * countdown that writes a shutdown message into the overlay during the last 60 seconds. The
 * constructor inflates and attaches the view, startTimerCount starts or restarts the countdown,
 * and onDestroy cancels it and detaches the view.
 */
package com.dalrafen.aotoshutdown.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.dalrafen.aotoshutdown.R;

public class CountTime {
	private WindowManager wm = null;
	private LayoutParams wmParams = null;
	private View clockView;
	private TimerCount mTime;
	private TextView clockOff;
	private Context mContext;

	public CountTime(Context context) {
		if (clockView != null && wm != null) {
			wm.removeView(clockView);
		}
		mContext = context;
		// The application context is used for inflation, so the view holds no reference to a
		// shorter-lived context.
		clockView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.layout_main, null);
		clockOff = (TextView) clockView.findViewById(R.id.clock_off);
		initViewWindowManager();
	}

	public void startTimerCount() {
		if (mContext != null) {
			// A running countdown is cancelled, and its onFinish is called by hand, so the ready
			// message shows briefly before the new count begins.
			if (mTime != null) {
				mTime.cancel();
				mTime.onFinish();
			}
			// 3 minutes = 180000 ms, ticking every 1000 ms.
			mTime = new TimerCount(1000 * 60 * 3L, 1000);
			mTime.start();
		}
	}

	private class TimerCount extends CountDownTimer {

		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			clockOff.setText(R.string.ready2close);
			// Cleared 1.5 s later, so the message is drawn and the main thread is not held.
			clockOff.postDelayed(new Runnable() {
				@Override
				public void run() {
					clockOff.setText("");
				}
			}, 1500);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59500 ms gives 59. Ticks above 60 seconds leave the
			// text unchanged, so nothing shows for the first two minutes.
			long seconds = millisUntilFinished / 1000;
			if (seconds <= 60) {
				clockOff.setText(String.format(mContext.getString(R.string.ready2close_message), seconds));

			}

		}

	}

	private void initViewWindowManager() {
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		if (wmParams == null) {
			wmParams = new LayoutParams();
		}
		// TYPE_PHONE is a system overlay type, so adding the view needs the app's overlay-window
		// permission.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		if (clockView != null) {
			wm.addView(clockView, wmParams);
		}

	}

	/**
	 * The instance is not reusable after this, because the view has been removed;
	 * sleep.cancelOnoff drops the reference for that reason.
	 */
	public void onDestroy() {
		if (mTime != null) {
			mTime.cancel();
		}
		if (clockView != null && wm != null) {
			wm.removeView(clockView);
		}
	}
}
