/*
 * Checks an ID number in stages and returns the first failure: length and character format, then
 * birth date, then province code, then the check character for 18-digit numbers.
 */
package com.torverex.qmlm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号校验（15 位或 18 位）
 */
public class IDCardValidator {

	/** 省级行政区划代码（前两位） */
	private static final String AREAS = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,";
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 有效时返回 ""，否则返回错误提示
	 *
	 * @throws ParseException 出生日期无法解析
	 */
	public static String validate(String idCard) throws ParseException {
		String id = idCard.toUpperCase(Locale.CHINA);
		String base;
		if (id.length() == 15) {
			if (!id.matches("\\d{15}")) {
				return "15位身份证号码应全为数字";
			}
			// Inserts "19" after the six-digit area part: 110105800101123 becomes
			// 11010519800101123, and its birth date reads 19800101.
			base = id.substring(0, 6) + "19" + id.substring(6);
		} else if (id.length() == 18) {
			if (!id.matches("\\d{17}[0-9X]")) {
				return "18位身份证号码前17位应为数字，最后一位为数字或X";
			}
			base = id.substring(0, 17);
		} else {
			return "身份证号码长度应为15位或18位";
		}

		String birth = base.substring(6, 14);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing throws ParseException for impossible dates such as 19800230 instead
		// of rolling them over.
		sdf.setLenient(false);
		Date date = sdf.parse(birth);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (cal.get(Calendar.YEAR) < 1900 || date.after(new Date())) {
			return "身份证出生日期无效";
		}

		if (!AREAS.contains("," + base.substring(0, 2) + ",")) {
			return "身份证地区编码错误";
		}

		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (base.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted digit sum modulo 11 picks the expected last character from CHECK_CODES;
			// a remainder of 2 requires X, which matches because the input was upper-cased.
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
