/*
 * Formats epoch milliseconds given as text into month-day hour:minute in the default time zone;
 * non-numeric text throws NumberFormatException.
 */
package com.mp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/**
	 * 毫秒数文本转为显示的时间, 如 "05-20 13:14"
	 */
	public static String getTime(String millis) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		return format.format(new Date(Long.parseLong(millis)));
	}
}
