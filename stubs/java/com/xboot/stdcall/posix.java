/*
 * Stand-in for the board's MCU library (JNI over /dev/McuCom on the real device).
 * It has only the members the app calls, does nothing to any hardware, and prints each call.
 */
package com.xboot.stdcall;

public class posix {

	private static int print(String call) {
		System.out.println("posix." + call);
		return 0;
	}

	public static int open(String path, int flags, int mode) {
		print("open(" + path + ", " + flags + ", " + mode + ")");
		return 1;
	}

	public static int close(int fd) {
		return print("close(" + fd + ")");
	}

	public static int poweronoff(byte offHour, byte offMin, byte onHour, byte onMin, byte type, int fd) {
		return print("poweronoff(" + offHour + ", " + offMin + ", " + onHour + ", " + onMin + ", " + type + ", " + fd + ")");
	}

	public static int watchdogenable(byte enable, int fd) {
		return print("watchdogenable(" + enable + ", " + fd + ")");
	}

	public static int watchdogfeed(int fd) {
		return print("watchdogfeed(" + fd + ")");
	}

	public static char getfwver(int fd) {
		print("getfwver(" + fd + ")");
		return 0xa1;
	}
}
