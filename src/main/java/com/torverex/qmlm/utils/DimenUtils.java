/*
 * Converts dp and sp to whole pixels using the application's display density and rounds to the
 * nearest pixel, e.g. 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
 */
package com.torverex.qmlm.utils;

import com.torverex.qmlm.common.MyApplication;

public class DimenUtils {

	public static int dp2px(int dp) {
		final float scale = MyApplication._instance.getResources()
				.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int sp2px(int sp) {
		final float scale = MyApplication._instance.getResources()
				.getDisplayMetrics().scaledDensity;
		// 字体是跟随系统的缩放比例的
		return (int) (sp * scale + 0.5f);
	}

}
