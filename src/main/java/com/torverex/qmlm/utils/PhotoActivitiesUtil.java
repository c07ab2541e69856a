/*
 * Holds a static list of Activity objects shared across the whole process.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图过程中打开的界面，发布后一起关闭
 */
public class PhotoActivitiesUtil {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
