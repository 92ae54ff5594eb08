package com.dalrafen.aotoshutdown.utils;

/**
 * 任务类
 */
public class Task
{

	/**
	 * 日期模式:固定日期
	 */
	public static final int DATE_MODE_FIX = 1;

	/**
	 * 日期模式:按周重复
	 */
	public static final int DATE_MODE_WEEK = 2;

	/**
	 * 日期模式:按月重复
	 */
	public static final int DATE_MODE_MONTH = 3;
}
