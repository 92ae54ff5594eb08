/*
 * Base for clickable card parts that snapshot and restore a value. The view is its own click
 * listener, and onClick sends each click to clickVerifySuccess or clickVerifyFail depending on an
 * optional verify listener. A subclass must register itself as click listener for onClick to run,
 * and must supply init, save and reset.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class CtrledWeight extends LinearLayout implements View.OnClickListener
{
	OnClickVerifyListener listener;

	public CtrledWeight(Context context)
	{
		super(context);
	}

	/**
	 * 通知事件 触发是通过点击view控件完成，所以有个点击同一控制来验证
	 * true为允许触发对应事件，否则不触发
	 */
	public interface OnClickVerifyListener
	{
		/**
		 * 设置点击view控件后是否需要执行后续行为Listener的条件
		 * 
		 * @return true允许执行后续行为 false 拒绝执行后续行为
		 */
		boolean verify();
	}

	protected abstract void init(int res);

	protected void setOnClickVerifyListener(OnClickVerifyListener l)
	{
		listener = l;
	}

	protected abstract void clickVerifySuccess(View v);

	/**
	 * The default failure only logs the class name; subclasses may override it.
	 */
	protected void clickVerifyFail(View v)
	{
		System.out.println(getClass().getName() + "----------->clickVerifyFail");
	}

	protected abstract void init();

	public void onClick(View v)
	{
		// With no listener, every click succeeds.
		if (listener != null && !listener.verify())
		{
			clickVerifyFail(v);
		} else
			clickVerifySuccess(v);
	}

	/**
	 * save records the current value so that a later reset can put it back.
	 */
	protected abstract void save();

	protected abstract void reset();
}
