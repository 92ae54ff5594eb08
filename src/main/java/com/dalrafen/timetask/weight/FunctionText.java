/*
 * Label and large value text that, after a click passes verification, opens a picker to change the
 * value. currentDialog chooses the picker. DIALOG_TIME shows a time picker and writes the value as
 * HH:MM. DIALOG_NUMBER shows SeekBarDialog prefilled with the current value, which must then parse
 * as an integer. save and reset keep one snapshot of the value, used by CardBase when editing is
 * cancelled. The time picker needs the FragmentManager, and the single-Context constructor leaves
 * currentDialog at -1, so its clicks open nothing.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrafen.timetask.TaskApp;
import com.dalrafen.timetask.util.DataUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class FunctionText extends CtrledWeight {
	public TextView assist;
	public TextView main;
	int currentDialog = -1;

	static final int DIALOG_TIME = 1;
	static final int DIALOG_NUMBER = 2;
	public static int TYPE_DIALOG_TIME_DEBUG = 1;

	Context ctx;
	public FragmentManager fManager;
	String savedValue;
	int offset;
	/**
	 * When type equals TYPE_DIALOG_TIME_DEBUG, the time picker starts at now plus offset; type is
	 * -1 and offset 0 unless set from outside this class.
	 */
	int type = -1;

	public FunctionText(Context context) {
		super(context);
		ctx = context;
		init();
	}

	/**
	 * 
	 * @param dialogType
	 *            DIALOG_TIME = 1; DIALOG_NUMBER = 2;
	 */
	public FunctionText(Context context, FragmentManager manager, int dialogType) {
		super(context);
		ctx = context;
		fManager = manager;
		currentDialog = dialogType;
		init();
	}

	public FunctionText(Context context, FragmentManager manager,
			String assistValue, String mainValue) {
		super(context);
		ctx = context;
		fManager = manager;
		init();
		assist.setText(assistValue);
		main.setText(mainValue);
		currentDialog = DIALOG_TIME;
	}

	@Override
	protected void init() {
		assist = new TextView(getContext());
		main = new TextView(getContext());
		assist.setTextColor(Color.BLACK);
		main.setTextColor(Color.BLACK);
		assist.setText("设置音量：");
		// The default value 8 parses as a number, so the number picker can open before any value
		// is set.
		main.setText("8");
		main.setTextSize(30);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, TaskApp.Dp2Px(20), 0);
		addView(assist);
		addView(main);
		setLayoutParams(lp);
		// Registers the base class onClick, which sends clicks through the verify listener before
		// any picker opens.
		setOnClickListener(this);
	}

	@Override
	protected void init(int currentWeek) {
	}

	public void setMainValue(String str) {
		main.setText(str);
	}

	public void setAssistValue(String str) {
		assist.setText(str);
	}

	public void setValues(String assistValue, String mainValue) {
		assist.setText(assistValue);
		main.setText(mainValue);
	}

	public String getMainValue() {
		return main.getText().toString();
	}

	@Override
	protected void save() {
		savedValue = main.getText().toString();
	}

	@Override
	protected void reset() {
		main.setText(savedValue);
	}

	@Override
	protected void clickVerifySuccess(View v) {
		if (currentDialog == DIALOG_TIME) {
			Calendar c = Calendar.getInstance();
			int hours = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			if (TYPE_DIALOG_TIME_DEBUG == type) {
				// Converts hour and minute to one number with DataUtil, adds offset, and converts
				// back into hour and minute.
				int currentTime = DataUtil.parseTime(new int[] { hours, minute });
				currentTime += offset;
				int[] values = DataUtil.parseTime(currentTime);
				hours = values[0];
				minute = values[1];
			}

			TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(RadialPickerLayout view, int hourOfDay,
						int minute) {
					// Pads both parts to two digits, e.g. 9 and 5 give "09:05".
					main.setText(String.format("%s:%s",
							hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "",
							minute < 10 ? "0" + minute : minute + ""));
				}
			};
			TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
					onTimeSet, hours, minute, true, false);
			timePickerDialog.show(fManager, "timepicker");
		} else if (currentDialog == DIALOG_NUMBER) {
			SeekBarDialog sd = SeekBarDialog.getInstance(ctx);
			// Integer.valueOf throws if the value text is not a whole number, such as a time
			// string like "09:05".
			sd.setValue(Integer.valueOf(main.getText().toString()));
			sd.setOnValueSetListener(new SeekBarDialog.OnValueSetListener() {
				@Override
				public void onValueSet(String value) {
					main.setText(value);
				}
			});
			sd.show();
		}
	}

	/**
	 * Wraps the platform TimePickerDialog with onStop overridden to do nothing.
	 */
	class TimePicker extends android.app.TimePickerDialog {
		public TimePicker(Context context,
				android.app.TimePickerDialog.OnTimeSetListener callBack,
				int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		protected void onStop() {
		}
	}

}
