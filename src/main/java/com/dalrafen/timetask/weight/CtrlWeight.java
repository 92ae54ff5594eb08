/*
 * Image button whose click runs a verify step and then callbacks. A click asks
 * OnDoneClickListener.verify. On true it calls OnCompleteListener.complete if one is set, then
 * success. On false it calls fail. With no done-click listener, a click does nothing, so a
 * complete listener fires only when a done-click listener is also set.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CtrlWeight extends ImageView
{
	public CtrlWeight(Context context)
	{
		super(context);
	}

	public CtrlWeight(Context context, LinearLayout.LayoutParams lp, int backgroundID)
	{
		super(context);
		init(context, lp, backgroundID, true);
	}

	public CtrlWeight(Context context, LinearLayout.LayoutParams lp, int backgroundID, boolean show)
	{
		super(context);
		init(context, lp, backgroundID, show);
	}

	private void init(Context context, LinearLayout.LayoutParams lp, int backgroundID, boolean show)
	{
		if (lp != null)
			setLayoutParams(lp);
		// A background id of -1 means no background is set.
		if (backgroundID != -1)
			setBackgroundResource(backgroundID);
		// show false starts the view GONE, so callers must make it visible themselves.
		if (!show)
			setVisibility(View.GONE);
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (mDoneClickListener != null)
				{
					if (mDoneClickListener.verify())
					{
						if (mCompleteListener != null)
							mCompleteListener.complete();
						mDoneClickListener.success();
					} else
						mDoneClickListener.fail();
				}
			}
		});
	}

	public interface OnDoneClickListener
	{
		public final static int failFlag = -1;

		/**
		 * 点击事件时，该事件响应的具体业务逻辑
		 * 
		 * @return 若成功 执行 complete()和success()回调; 若失败 执行fail()回调
		 */
		public boolean verify();

		public void success();

		public void fail();
	}

	OnDoneClickListener mDoneClickListener;
	OnCompleteListener mCompleteListener;

	public void setOnDoneClickListener(OnDoneClickListener l)
	{
		mDoneClickListener = l;
	}

	public void setOnCompleteListener(OnCompleteListener l)
	{
		mCompleteListener = l;
	}

	public interface OnCompleteListener
	{
		public void complete();
	}
}
