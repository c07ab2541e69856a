/*
 * Registers activities by name in a static map so that any code can finish one by name or finish
 * all of them at once.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按名字登记界面，以便在别处关闭
 */
public class ActivityManagerApp {

	private static Map<String, Activity> destoryMap = new LinkedHashMap<String, Activity>();

	public static void addDestoryActivity(Activity activity, String name) {
		// Reusing a name replaces the earlier activity without finishing it.
		destoryMap.put(name, activity);
	}

	/**
	 * 关闭并移除名为 name 的界面
	 */
	public static void destoryActivity(String name) {
		Activity activity = destoryMap.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 关闭所有登记的界面
	 */
	public static void destroyAll() {
		for (Activity activity : destoryMap.values()) {
			activity.finish();
		}
		destoryMap.clear();
	}
}
