/*
 * Constructing one replaces the process-wide VM policy with an empty one, turning off every VM
 * check for the rest of the run.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.os.StrictMode;

/**
 * 拍照和裁剪把 file:// 地址（Uri.fromFile）交给系统相机和裁剪界面，
 * Android 7.0 起默认禁止，这里放开该检查
 */
public class ImageCropUtils {

	public ImageCropUtils(Activity activity) {
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}
}
