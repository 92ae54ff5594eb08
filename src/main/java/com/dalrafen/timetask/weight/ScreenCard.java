/*
 * Builds a card for screen-on and screen-off times; its confirm button only shows a toast, and its
 * cancel button does nothing.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.dalrafen.timetask.db.Detail;

public class ScreenCard extends CardBase {
	public ScreenCard(Context context, FragmentManager fm) {
		super(context, fm);
		// With a null detail, init skips the default labels and only attaches the two button
		// listeners.
		init(context, null);
	}
	
	private void init(final Context ctx, final Detail detail) {
		if (detail != null) {
			mAssist.setValues("开屏时间", "12:00");
			mAssist.currentDialog = FunctionText.DIALOG_TIME;
			mMain.setValues("关屏时间", "13:00");
			mMain.currentDialog = FunctionText.DIALOG_TIME;
		}
		
		mConfirm.setOnDoneClickListener(new CtrlWeight.OnDoneClickListener() {
			@Override
			public void success() {
				Toast.makeText(ctx, "屏幕确认按钮", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public boolean verify() {return true;}

			@Override
			public void fail() {
			
			}
		});
		
		mCancel.setOnDoneClickListener(new CtrlWeight.OnDoneClickListener() {
			@Override
			public void success() {}
			
			@Override
			public boolean verify() {return true;}

			@Override
			public void fail() {
			
			}
		});
	}
}
