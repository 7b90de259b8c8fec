/*
 * Formats a Date as "yyyy-MM-dd HH:mm:ss" or as "yyyy-MM-dd" text, building a new formatter on
 * each call.
 */
package com.lansano.wuxi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static String getCurrentTimeStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	public static String getDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
