package com.torverex.qmlm.widget.wheel;

import java.util.Date;

/**
 * What SlideDateTimePicker hands back on 确定: the date, its parts {year, month, day, hour, minute}
 * (two digits but the year) and its text "yyyy-MM-dd HH:mm".
 */
public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

	public abstract void onDateAndTimeSet(String[] args);

	public abstract void onDateTimeSets(String date);
}
