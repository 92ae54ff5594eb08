/*
 * Shows a draggable alert that counts down 60 seconds with a shutdown notice and then runs
 * TaskUtil's machine task. init inflates the layout and starts a CountDownTimer at once. Each tick
 * updates the remaining seconds, and onFinish runs the task and removes the view through FManager.
 * Cancel stops the timer, removes the view, and reapplies the stored machine and volume entries.
 * Dragging moves the window using the LayoutParams given to setParams, which must be set before
 * the first move event.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.util.DataUtil;
import com.dalrafen.timetask.util.FManager;
import com.dalrafen.timetask.util.SharedUtil;
import com.dalrafen.timetask.util.TaskUtil;

import java.util.List;

public class ConfirmAlert extends LinearLayout
{
	private Button cancel;
	private TextView text;
	private WindowManager.LayoutParams mParams;
	private float xInView;
	private float yInView;
	private float xDownInScreen;
	private float yDownInScreen;
	private float xInScreen;
	private float yInScreen;

	CountDownTimer cdt;

	public ConfirmAlert(Context context)
	{
		super(context);
		init(context);
	}

	private void init(final Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.confirm_alert, this);
		this.cancel = (Button) findViewById(R.id.alert_cancel);
		this.text = (TextView) findViewById(R.id.alert_text);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cdt.cancel();

				FManager.removeFView(context);

				List<Detail> list = DBService.getInstance(context).getDetailsByType(Detail.TYPE_MACHINE);
				int rule = SharedUtil.getInstance(context).getValueByRule("machine_rule");
				// Reapplies stored machine entries with the saved machine_rule, then the stored
				// volume entries, passing null as the second filter argument for both.
				MachineCard.execute(context, MachineCard.getFilterList(list, null), rule);

				List<Detail> volumeList = DBService.getInstance(context).getDetailsByType(Detail.TYPE_VOLUME);
				VolumeCard.execute(context, VolumeCard.getFilterList(volumeList, null));
			}
		});

		// 60000 ms in total with 1000 ms ticks; the timer starts as soon as the view is built, not
		// when it is shown.
		cdt = new CountDownTimer(60000, 1000)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				// Integer division truncates, e.g. 59500 ms left shows 59.
				text.setText(String.format("%s秒后将自动关机", millisUntilFinished / 1000 + ""));
			}

			@Override
			public void onFinish()
			{
				// Wake-up value minus current day minute minus 3, e.g. 480 and 420 give 57; the
				// result is negative once the current value is within 3 of the wake-up value or
				// past it.
				int standbyTimeIndex = SharedUtil.getInstance(context).getMachineWakeupValue() - DataUtil.getCurrentDayMinute() - 3;

				TaskUtil.getInstance().executeMachineTask(context, -1, -1L, standbyTimeIndex);

				text.setText("overs");
				FManager.removeFView(context);
			}
		};
		cdt.start();
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY();
			updateViewPosition();
			break;
		}
		// Returning true consumes every touch, so the view keeps receiving the move events of a
		// drag.
		return true;
	}

	public void setParams(WindowManager.LayoutParams params)
	{
		mParams = params;
	}

	private void updateViewPosition()
	{
		// Window position is finger position minus the offset inside the view, e.g. raw x 300 with
		// a touch at x 40 puts the window at 260.
		mParams.x = (int)(xInScreen - xInView);
		mParams.y = (int)(yInScreen - yInView);
		// 手指移动的时候更新小悬浮窗的位置
		FManager.getWindowManager(getContext()).updateViewLayout(this, mParams);
	}
}
