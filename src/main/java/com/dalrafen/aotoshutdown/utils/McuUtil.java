/*
 * Wraps posix native calls; each method opens a descriptor, sends one request on it and closes it
 * again. The requests cover power on/off times, the watchdog switch, watchdog feeding and a
 * firmware version query. Any Throwable is printed and turned into -1, except in getfwversion,
 * which returns whatever it read before the failure, or else 0.
 */
package com.dalrafen.aotoshutdown.utils;

import com.xboot.stdcall.posix;

public class McuUtil {
	public static int setPowerOnOff(byte onHour, byte onMin, byte offHour,
			byte offMin, byte type) {
		try {
			int fd = posix.open("", 3, 0666);
			// The off hour and minute go ahead of the on pair, the reverse of this method's
			// parameter order.
			posix.poweronoff(offHour, offMin, onHour, onMin, type,
					fd);
			posix.close(fd);
			return 0;
		} catch (Throwable e) {
			e.printStackTrace();

		}
		return -1;

	}

	public static int enable_watchdog() {
		try {
			int fd = posix.open("", 3, 0666);
			if (fd < 0) {
				System.out.println("");
			}
			int ret = posix.watchdogenable((byte) 1, fd);
			if (ret != 0) {
				System.out.println("");
			}
			posix.close(fd);
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();

		}
		return -1;

	}

	public static int disable_watchdog() {
		try {
			int fd = posix.open("", 3, 0666);
			if (fd < 0) {
				System.out.println("");
			}
			// Same as enable_watchdog except that the flag byte is 0; the native result is
			// returned unchanged.
			int ret = posix.watchdogenable((byte) 0, fd);
			if (ret != 0) {
				System.out.println("");
			}
			posix.close(fd);
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();

		}
		return -1;

	}

	public static int feed_watchdog() {
		try {
			int fd = posix.open("", 3, 0666);
			posix.watchdogfeed(fd);
			posix.close(fd);
			return 0;
		} catch (Throwable e) {
			e.printStackTrace();

		}
		return -1;

	}

	/**
	 * The version comes back as a char, so callers compare it numerically, as the checks below do.
	 */
	public static char getfwversion() {
		char ret = 0;
		try {
			int fd = posix.open("", 3, 0666);
			ret = posix.getfwver(fd);

			if (ret == 0xA1) {
				System.out.println("");
			} else if (ret == 0xA2) {
				System.out.println("");
			} else {
				System.out.println("other ver!");
			}
			posix.close(fd);
		} catch (Throwable e) {
			e.printStackTrace();

		}
		return ret;

	}

}
