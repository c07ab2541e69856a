/*
 * Static helpers that format and parse date text, compute age in whole years and validate
 * nicknames.
 */
package com.torverex.qmlm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	/**
	 * 秒数转 "yyyy-MM-dd"
	 */
	public static String getDateEN(long seconds) {
		// Seconds times 1000 gives the milliseconds Date takes; output uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
	}

	/**
	 * 由 "yyyy-MM-dd" 生日算周岁
	 */
	public static int getAge(String birthday) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
		} catch (ParseException e) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// One year comes off while this year's birthday is still ahead: born on the 15th, checked
		// on the 14th of the same month, the plain year difference is one too high.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birthday in the future gives a negative age, clamped to 0.
		return Math.max(age, 0);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转 Date，无法解析时为当前时间
	 */
	public static Date toDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(str);
		} catch (Exception e) {
			return new Date();
		}
	}

	/**
	 * 昵称由汉字、数字和英文字母组成，不超过 20 个字符（汉字算 2 个）
	 */
	public static boolean isNickName(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+")
				&& CommonMethods.getStrCount(name) <= 20;
	}
}
