/*
 * Static bitmap helpers for reading EXIF rotation, rotating, JPEG encoding and compression,
 * sampled decoding, and loading or saving images on disk, through content Uris and over HTTP.
 * Every save goes through saveImageToSD; saveImage and FileUtils only choose the path.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

	/**
	 * 照片 EXIF 中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; flipped or unknown orientations, and
			// unreadable files, give 0.
			if (o == ExifInterface.ORIENTATION_ROTATE_90) return 90;
			if (o == ExifInterface.ORIENTATION_ROTATE_180) return 180;
			if (o == ExifInterface.ORIENTATION_ROTATE_270) return 270;
		} catch (Exception e) {
			LogMgr.e("ImageUtils", "读取旋转角度失败：" + e);
		}
		return 0;
	}

	public static Bitmap adjustPhotoRotation(Bitmap bm, int degree) {
		// Returns the same instance when no rotation is needed (0, 360 or -360); otherwise returns
		// a new bitmap and leaves the original alive, so a caller that recycles must check which
		// one it got.
		if (bm == null || degree % 360 == 0) {
			return bm;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		return adjustPhotoRotation(bm, degree);
	}

	/**
	 * JPEG 编码，needRecycle 为 true 时随后回收 bmp
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	public static Bitmap getDiskBitmap(String path) {
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	/**
	 * 原文件不超过 maxKB 时原质量编码，否则逐步降低质量直到不超过 maxKB
	 */
	public static byte[] compressBitmap(Bitmap bm, File file, float maxKB) {
		int quality = 100;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// The decision uses the source file's size, not the encoded size, so a file already under
		// the limit keeps its quality-100 output even if that output is larger.
		if (file.length() > maxKB * 1024) {
			// Quality drops by 10 per pass and stops at 10: with maxKB 200 the loop ends at the
			// first quality whose output is at most 204800 bytes, or at 10.
			while (out.size() > maxKB * 1024 && quality > 10) {
				quality -= 10;
				out.reset();
				bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
		}
		return out.toByteArray();
	}

	/**
	 * 按目标宽高采样解码，解码失败为 null
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			// This first pass reads only the dimensions and consumes the stream, so a second
			// stream is opened for the real decode.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while both halved sides still cover the request: 4000x3000 for
			// 1000x750 goes 1, 2, 4 and stops at 8 since 4000/8 is below 1000, decoding at
			// 1000x750.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bm;
		} catch (Exception e) {
			LogMgr.e("ImageUtils", "解码图片失败：" + e);
			return null;
		}
	}

	public static String saveImage(Context context, String fileName, Bitmap bm) throws IOException {
		return saveImage(context, fileName, bm, 100);
	}

	/**
	 * 存到应用的图片目录，返回路径；bm 为 null 时返回 ""
	 */
	public static String saveImage(Context context, String fileName, Bitmap bm, int quality) throws IOException {
		if (bm == null) {
			return "";
		}
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// Falls back to internal storage when external storage is unavailable.
			dir = context.getFilesDir();
		}
		String path = new File(dir, fileName).getAbsolutePath();
		saveImageToSD(path, bm, quality);
		return path;
	}

	public static Bitmap getNetWorkBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			// Blocking network I/O, so it cannot run on the main thread; returns null on I/O
			// failure or when the data is not a decodable image.
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			return bm;
		} catch (IOException e) {
			LogMgr.e("ImageUtils", "下载图片失败：" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getImgPathForCurrentTime(Context context) {
		// Only builds a path; no file is created.
		return new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	public static void saveImageToSD(String path, Bitmap bm, int quality) throws IOException {
		File file = new File(path);
		// Creates any missing parent directories, then overwrites an existing file; the stream is
		// closed even if compress throws.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 相册返回的 Uri 对应的文件路径
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		// A file Uri carries its path directly; any other Uri is resolved through the media DATA
		// column, which gives null when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		return path;
	}
}
