/*
 * Formats millisecond timestamps in the default time zone with Chinese-locale patterns, and uses a
 * shorter form the nearer the time is to now.
 */
package com.gu.appapplication.controller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns message times (milliseconds) into the short Chinese labels shown in lists.
 */
public class TimeConvertUtil {

	/**
	 * 今天显示"HH:mm"，昨天显示"昨天 HH:mm"，今年显示"M月d日"，更早显示"yyyy年M月d日"；
	 * withTime为true时，昨天以前的日期后面也带上"HH:mm"。
	 */
	public static String getShowTimeStr(long ms, boolean withTime) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(ms);
		String time = format("HH:mm", ms);
		// The day-of-year difference is used only within the same year; for example, 1 January
		// against 31 December of the year before falls in a different year and shows the full
		// date.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			if (days == 0) {
				return time;
			}
			if (days == 1) {
				return "昨天 " + time;
			}
			return format("M月d日", ms) + (withTime ? " " + time : "");
		}
		return format("yyyy年M月d日", ms) + (withTime ? " " + time : "");
	}

	/** 日期，如"2016年3月8日" */
	public static String getDateStr(long ms) {
		return format("yyyy年M月d日", ms);
	}

	private static String format(String pattern, long ms) {
		// SimpleDateFormat keeps mutable state, so a new one is made for each call and none is
		// shared across threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}
}
