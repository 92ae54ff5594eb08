/*
 * Keeps shared state in one lazily created instance: a counter raised by AddTag and read by
 * getTag, plus one stored Thread.
 */
package com.dalrafen.aotoshutdown;

/*
 *用于存儲全局信息
 */
public class AppConfig {

	/**
	 * Starts at zero, so getTag reports how many AddTag calls this instance has received.
	 */
	private int iRunCount = 0;
	private static AppConfig fInstance = null;
	private Thread m_Thread;

	public static AppConfig getInstance() {
		if (fInstance == null)
			fInstance = new AppConfig();
		return fInstance;
	}

	public void AddTag() {

		this.iRunCount++;

	}

	public int getTag() {

		return this.iRunCount;
	}
	public Thread getThread() {
		return m_Thread;
	}


	public void setThread(Thread value) {
		m_Thread = value;
	}

}
