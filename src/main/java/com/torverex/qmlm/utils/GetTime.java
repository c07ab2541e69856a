/*
 * Formats date-time strings for display. Every method reads fixed character positions: the date in
 * characters 0–9, with year, month and day at 0–3, 5–6 and 8–9, and hours:minutes in 11–15.
 * Shorter strings throw from substring.
 */
package com.torverex.qmlm.utils;

public class GetTime {

	/**
	 * Same day gives the date once in year/month/day form followed by both times, as in "Y年M月D日
	 * HH:mm-HH:mm"; different days repeat the formatted date before the end time.
	 */
	public static String getShowTime(String nTime, String oTime) {
		String nStr1 = nTime.substring(0, 10);
		String nStr2 = oTime.substring(0, 10);
		String resultTime;
		if (nStr1.equals(nStr2)) {
			String nStr3 = oTime.substring(11, 16);
			resultTime = replaceIndex(nTime) + " "
					+ nTime.substring(11, 16) + "-" + nStr3;
		} else {
			resultTime = replaceIndex(nTime)
					+ " " + nTime.substring(11, 16) + "-"
					+ replaceIndex(oTime) + " " + oTime.substring(11, 16);
		}
		return resultTime;
	}
	
	/**
	 * Same day gives the whole start string with dashes turned into dots, then "-" and the end
	 * hours:minutes; different days join both whole dotted strings, so any seconds are kept.
	 */
	public static String getShowTime2(String nTime, String oTime) {
		String nStr1 = nTime.substring(0, 10);
		String nStr2 = oTime.substring(0, 10);
		String resultTime;
		if (nStr1.equals(nStr2)) {
			String nStr3 = oTime.substring(11, 16);
			resultTime = replaceIndexOfPoint(nTime) + "-" + nStr3;
		} else {
			resultTime = replaceIndexOfPoint(nTime) + "-" + replaceIndexOfPoint(oTime);
		}
		return resultTime;
	}


	public static String getOneTime(String oTime) {
		String nStr1 = oTime.replace("-", ".");
		return nStr1;
	}

	/**
	 * Replaces the single character at index i with the given text; i must be within the string.
	 */
	public static String replaceIndex(int i, String res, String replase) {

		return res.substring(0, i) + replase + res.substring(i + 1);

	}

	public static String replaceIndex(String time) {
		return time.substring(0, 4) + "年" + time.substring(5, 7) + "月"
				+ time.substring(8, 10) + "日";
	}
	
	public static String replaceIndexOfPoint(String time) {
		String nStr1 = time.replace("-", ".");
		return nStr1;
	}
	
	public static String replaceIndexOfline(String time) {
		String nStr1 = time.replace(".", "-");
		return nStr1;
	}


}
