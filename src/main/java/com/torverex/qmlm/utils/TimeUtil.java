/*
 * Formats millisecond timestamps as date text in the device's default time zone, and turns
 * "yyyy-MM-dd HH:mm:ss" text back into milliseconds. The relative forms compare against the
 * current clock on each call.
 */
package com.torverex.qmlm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，参数为毫秒
 */
public class TimeUtil {

	private static String format(String pattern, long ms) {
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/**
	 * 活动起止时间：同一天为 "yyyy.MM.dd HH:mm-HH:mm"，否则两端都写全
	 */
	public static String getActivitiesDate(long start, long end) {
		return GetTime.getShowTime2(format("yyyy-MM-dd HH:mm", start), format("yyyy-MM-dd HH:mm", end));
	}

	public static String getActivitiesDate2(long ms) {
		return getActivitiesDate3(ms);
	}

	/**
	 * 动态时间：刚刚、N分钟前、N小时前、昨天 HH:mm、今年为 MM-dd HH:mm，更早为 yyyy-MM-dd
	 */
	public static String getActivitiesDate3(long ms) {
		// A timestamp in the future makes diff negative and falls into "刚刚".
		long diff = System.currentTimeMillis() - ms;
		if (diff < 60000) return "刚刚";
		if (diff < 3600000) return diff / 60000 + "分钟前";
		String day = format("yyyy-MM-dd", ms);
		// Hours use integer division: 90 minutes earlier on the same day gives "1小时前".
		if (day.equals(format("yyyy-MM-dd", System.currentTimeMillis()))) return diff / 3600000 + "小时前";
		// Compared by calendar day: at 00:30, a post from 23:10 the day before shows as "昨天 23:10"
		// rather than in hours.
		if (day.equals(format("yyyy-MM-dd", System.currentTimeMillis() - 86400000))) return "昨天 " + format("HH:mm", ms);
		// Same year only, checked by the "yyyy" prefix of the day string.
		if (day.startsWith(format("yyyy", System.currentTimeMillis()))) return format("MM-dd HH:mm", ms);
		return day;
	}

	/**
	 * 消息时间：刚刚、N分钟前、N小时前、N天前（7天内），更早为 yyyy-MM-dd
	 */
	public static String formatTimeString(long ms) {
		long diff = System.currentTimeMillis() - ms;
		if (diff < 60000) return "刚刚";
		if (diff < 3600000) return diff / 60000 + "分钟前";
		if (diff < 86400000) return diff / 3600000 + "小时前";
		// Three days and five hours ago gives "3天前"; from seven days on, the plain date is shown.
		if (diff < 7 * 86400000L) return diff / 86400000 + "天前";
		return format("yyyy-MM-dd", ms);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转毫秒，无法解析时为 0
	 */
	public static long getTimeStamp(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getTimeMdHm(long ms) {
		return format("MM月dd日 HH:mm", ms);
	}

	public static String getTimeWithNoSimble22(long ms) {
		return format("yyyy-MM-dd", ms);
	}

	public static String getTimeWithNoSimble222(long ms) {
		return format("yyyy-MM-dd HH:mm", ms);
	}

	public static String getTimeWithNoSimble3(long ms) {
		return format("yyyy.MM.dd HH:mm", ms);
	}

	public static String getTimeWithNoSimble4(long ms) {
		return format("yyyy-MM-dd HH:mm:ss", ms);
	}

	public static String getTimeYearMonthDay(long ms) {
		return format("yyyy.MM.dd", ms);
	}

	public static String getTimeMonthDay(long ms) {
		return format("MM.dd", ms);
	}

	public static String getTimeYearMonthDay_HM(long ms) {
		return format("yyyy.MM.dd HH:mm", ms);
	}

	public static String getHourAndMin(long ms) {
		return format("HH:mm", ms);
	}
}
