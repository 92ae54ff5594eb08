package com.dalrafen.aotoshutdown.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Format {

	/**
	 * Today's date, e.g. "2014-05-06".
	 */
	public static String date() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Minutes from "HH:mm": "08:30" gives 510, "24:00" gives one day (1440).
	 */
	public static long time(String time) {
		String[] hm = time.split(":");
		return Long.parseLong(hm[0].trim()) * 60 + Long.parseLong(hm[1].trim());
	}
}
