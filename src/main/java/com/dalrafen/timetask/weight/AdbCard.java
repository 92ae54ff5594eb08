package com.dalrafen.timetask.weight;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.util.SharedUtil;

/**
 * Horizontal card with the port label and field on the left and the switch on the right. Changing
 * the switch saves both values and broadcasts them.
 */
public class AdbCard extends LinearLayout
{
	public LinearLayout mainLayout;
	public EditText mEdit;
	public SwitchButton mSwitch;
	public TextView mTv;

	public AdbCard(Context context)
	{
		super(context);
		init(context);
	}

	private void init(final Context context)
	{
		mEdit = new EditText(context);
		mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mTv = new TextView(context);
		mTv.setText(getResources().getString(R.string.port_text));
		mEdit.setText(SharedUtil.getInstance(context).getPort());
		mainLayout = new LinearLayout(context);
		mainLayout.setPadding(20, 0, 0, 0);
		mainLayout.addView(mTv);
		mainLayout.addView(mEdit);
		// Width 0 with weight 1 makes this block take all the width the switch leaves.
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
		mSwitch = (SwitchButton) LayoutInflater.from(context).inflate(R.layout.switch_button, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 20, 0);
		mSwitch.setLayoutParams(lp);
		mSwitch.setChecked(SharedUtil.getInstance(context).getAdb());
		// Turning the switch off is always allowed; turning it on needs a port that checkApp can
		// parse, so an empty or non-numeric field leaves the switch off.
		mSwitch.setOnClickVerifyListener(new SwitchButton.OnClickVerifyListener()
		{
			public boolean verify(SwitchButton sb)
			{
				return sb.isChecked() || mEdit.getText().toString().matches("[0-9]{1,9}");
			}
		});
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedUtil.getInstance(getContext()).setAdb(isChecked);
				// The port is saved together with the switch state, so the stored port matches the
				// one checkApp broadcasts.
				SharedUtil.getInstance(getContext()).setPort(mEdit.getText().toString());
				checkApp(isChecked);
			}
		});
		addView(mainLayout);
		addView(mSwitch);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.shapes);
	}

	/**
	 * Sends -1 when switched off. When on, the field text is parsed; the switch's verify listener
	 * lets it turn on only with digits in the field.
	 */
	public void checkApp(boolean checked)
	{
		int port = -1;
		if (checked)
			port = Integer.parseInt(mEdit.getText().toString());
		Intent intent = new Intent("com.dalrafen.plus.wireless_adb");
		intent.putExtra("param", port);
		intent.putExtra("runnow", true);
		getContext().sendBroadcast(intent);
	}
}
