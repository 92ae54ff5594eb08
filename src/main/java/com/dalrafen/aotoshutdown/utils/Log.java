/*
 * Appends one line to a log file through FileUtil, but only while the static IS_WRITE_LOG switch
 * is on.
 */
package com.dalrafen.aotoshutdown.utils;

public class Log {
	public static boolean IS_WRITE_LOG = true; //是否需要写信息

	public static void writeLog(String context){
		if(IS_WRITE_LOG){
			FileUtil fu = new FileUtil();
			fu.writeFile("Clock", "Clock_log.txt", context+"\n\r", true); //写信息
		}
	}
}
