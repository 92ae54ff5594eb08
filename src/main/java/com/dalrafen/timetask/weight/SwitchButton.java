package com.dalrafen.timetask.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch whose taps pass a verify listener first: a refused tap leaves it as it was.
 */
public class SwitchButton extends CompoundButton {

	public interface OnClickVerifyListener {
		/**
		 * @return true to let this tap toggle the switch
		 */
		boolean verify(SwitchButton sb);
	}

	private OnClickVerifyListener verifyListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickVerifyListener(OnClickVerifyListener l) {
		verifyListener = l;
	}

	@Override
	public boolean performClick() {
		if (verifyListener != null && !verifyListener.verify(this)) {
			return false;
		}
		return super.performClick();
	}

	/**
	 * Sets the state at once, without the sliding animation.
	 */
	public void setCheckedNoAnimator(boolean checked) {
		setChecked(checked);
	}
}
