/*
 * Shows a dialog without a title holding a seek bar, whose progress is echoed in a text view. The
 * done button dismisses the dialog and hands that progress to the OnValueSetListener as a string.
 * A value of -1 means none. setValue applies a value to the views at once if they exist, and
 * onCreate applies the stored value when the views are first built, so setValue works before or
 * after the dialog is shown.
 */
package com.dalrafen.timetask.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrafen.aotoshutdown.R;

public class SeekBarDialog extends Dialog {
	SeekBar mSeekBar;
	Button mBtn;
	TextView mValueTv;
	/**
	 * getInstance keeps one dialog for the context it was made with, and makes a new one for
	 * another context, such as the activity made again after a rotation.
	 */
	static SeekBarDialog mInstance;
	Context ownerContext;
	int defaultValue = -1;
	OnValueSetListener callback;

	public SeekBarDialog(Context context) {
		super(context);
	}
	public SeekBarDialog(Context context, int defaultValue, OnValueSetListener callback) {
		super(context);
		this.defaultValue = defaultValue;
		this.callback = callback;
	}
	
	public static SeekBarDialog getInstance(Context context) {
		// Contexts are compared by reference, so any other context object gets a new dialog.
		if (mInstance == null || mInstance.ownerContext != context) {
			mInstance = new SeekBarDialog(context);
			mInstance.ownerContext = context;
		}
		return mInstance;
	}
	
	public void setValue(int defaultValue) {
		this.defaultValue = defaultValue;
		if(defaultValue != -1) {
			if(mSeekBar != null) {
				mSeekBar.setProgress(defaultValue);
			}
			if(mValueTv != null) {
				mValueTv.setText(defaultValue + "");
			}
		}
	}
	
	public void setOnValueSetListener(OnValueSetListener callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seekbar_dialog);
		mBtn = (Button)findViewById(R.id.done_button);
		mValueTv = (TextView)findViewById(R.id.seekbar_value);
		mSeekBar = (SeekBar)findViewById(R.id.seekbar);
		
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress is read after dismiss. The listener must be set by then, either
				// through the constructor or through setOnValueSetListener.
				dismiss();
				callback.onValueSet(mSeekBar.getProgress() + "");
			}
		});
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mValueTv.setText(progress + "");
			}
		});
		
		if (defaultValue != -1) {
			mSeekBar.setProgress(defaultValue);
			mValueTv.setText(String.valueOf(defaultValue));
		}
	}
	
	public interface OnValueSetListener {
		public void onValueSet(String value);
	}
}
