/*
 * Runs one command by writing it, followed by exit, to the standard input of a spawned process and
 * waiting for that process to end; it returns false only when a step throws, so a non-zero exit
 * code still gives true.
 */
package com.dalrafen.aotoshutdown.utils;

import java.io.DataOutputStream;

public class CmdRoot {
	public static Boolean RootCmd(String Command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("");
			android.util.Log.i("tag", Command);
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(Command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			int result = process.waitFor();
			android.util.Log.i("tag", "reslut:" + result);

		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
		}

		return true;
	}
}
