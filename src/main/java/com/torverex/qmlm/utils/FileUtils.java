/*
 * Supplies image file locations and saves bitmaps through ImageUtils.saveImageToSD, logging
 * failures instead of throwing them.
 */
package com.torverex.qmlm.utils;

import android.graphics.Bitmap;

import java.io.File;

public class FileUtils {

	/**
	 * 在 dir 下取一个以当前时间命名的 jpg 文件（拍照、裁剪的输出）
	 */
	public static File getTempFile(File dir) {
		dir.mkdirs();
		// Names come from the current millisecond, so two calls in the same millisecond return the
		// same file.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 把 bitmap 存为 dir/name，失败时返回的文件不存在
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String dir, String name) {
		File file = new File(dir, name);
		try {
			ImageUtils.saveImageToSD(file.getAbsolutePath(), bitmap, 100);
		} catch (Exception e) {
			LogMgr.e("FileUtils", "保存图片失败：" + e);
		}
		return file;
	}
}
