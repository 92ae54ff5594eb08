/*
 * Appends text lines to one of two log files. savelogcat writes to an app-private file opened in
 * append mode. Logs2SD writes under a clock folder on external storage and creates the folder and
 * file when they are absent. Each call adds a CRLF line ending, and write errors are printed and
 * then swallowed.
 */
package com.dalrafen.aotoshutdown.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * logcat.java a class for output log
 */
public class Logcat {
	/*
	 * @para logs:string we'll write into file;
	 * 
	 * write logs into internal storage device
	 * @file name:logcat.txt
	 */
	public static void savelogcat(Context context, String logs) {
		String FILE_NAME = "logcat.txt";
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(FILE_NAME,
					Context.MODE_APPEND);
			String temp = logs + "\r\n";
			// getBytes uses the platform default charset, so the bytes written depend on the
			// device's encoding.
			byte[] bytes = temp.getBytes();
			fos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * @para logs:string we'll write into file;
	 * 
	 * write logs into sdcard
	 * @file name:/clock/logs.txt
	 */
	public static void Logs2SD(String logs) {

		// When external storage is not mounted, the call returns without writing anything.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			android.util.Log.d("TestFile", "");
			return;
		} else {
			try {
				String pathName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/clock/";
				String fileName = "logs.txt";
				File path = new File(pathName);
				File file = new File(pathName + fileName);
				if (!path.exists()) {
					android.util.Log.d("LogsFile", "Create the path:" + pathName);
					path.mkdir();
				}

				if (!file.exists()) {
					android.util.Log.d("LogsFile", "Create the file:" + fileName);
					file.createNewFile();
				}
				// The true flag opens the file for append, so lines already in the file are kept.
				FileOutputStream stream = new FileOutputStream(file, true);
				try {
					String temp = logs + "\r\n";
					byte[] byte_ = temp.getBytes();
					stream.write(byte_);
				} finally {
					stream.close();
				}
			} catch (Exception e) {
				android.util.Log.e("TestFile", "");
				e.printStackTrace();
			}
		}

	}
}
