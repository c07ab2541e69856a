/*
 * Groups stateless static helpers used across the app: screen units and measures, string counting
 * and formatting, network and keyboard checks, file sizes, and grabbing frames from video and
 * trimming it. No method shares state with another; getStrCount is also the measure MyTextWatch
 * uses to enforce its length limit.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.torverex.qmlm.model.FeedEntity;

public class CommonMethods {

	/**
	 * 关注结果写入该作者的每条 feed，重新绑定时按服务器状态显示
	 */
	public static void setFollowed(List<FeedEntity> feeds, String userId, String code) {
		// A null list is ignored; every feed whose author id matches gets the code, so all rows by
		// that author show the same follow state.
		if (feeds == null) {
			return;
		}
		for (FeedEntity f : feeds) {
			if (userId.equals(f.getUser_id())) {
				f.setHasFollowed(code);
			}
		}
	}

	/**
	 * 把 view 铺满加到界面窗口的最上层
	 */
	public static void addViewInWindowTop(Activity activity, View view) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5 + 0.5
		// = 8.0, giving 8 where plain truncation would give 7.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipTopx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int getWindowSizeW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getStatusBarHeight(Activity activity) {
		// Looks up the framework's status_bar_height dimension by name and returns 0 when it is
		// not found.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 字符数：汉字等非 ASCII 字符算 2 个，其余算 1 个
	 */
	public static int getStrCount(String str) {
		int count = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				// Counts UTF-16 chars, so "ab中" counts 4 and an emoji stored as a surrogate pair
				// counts 4.
				count += str.charAt(i) < 128 ? 1 : 2;
			}
		}
		return count;
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean checkEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 去掉小数末尾的 0，例如 "100.00" 为 "100"，"12.50" 为 "12.5"
	 */
	public static String delZero(String s) {
		// Only strings with a decimal point are trimmed; otherwise "100" would lose its zeros and
		// become "1".
		if (s == null || s.indexOf('.') < 0) {
			return s;
		}
		return s.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/**
	 * 秒数转成 分:秒
	 */
	public static String getStrTime(int seconds) {
		// Minutes do not roll over into hours: 125 gives "02:05" and 3700 gives "61:40".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 文件或文件夹大小，自动选用 B、KB、MB、GB
	 */
	public static String getAutoFileOrFilesSize(String path) {
		// The thresholds are 1024, 1024² and 1024³ bytes, so 1536 bytes gives "1.50KB".
		double size = getSize(new File(path));
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) return df.format(size) + "B";
		if (size < 1048576) return df.format(size / 1024) + "KB";
		if (size < 1073741824) return df.format(size / 1048576) + "MB";
		return df.format(size / 1073741824) + "GB";
	}

	private static long getSize(File f) {
		// listFiles returns null for a plain file or one that cannot be listed, which ends the
		// recursion with its length; a directory sums its children.
		File[] files = f.listFiles();
		if (files == null) {
			return f.length();
		}
		long size = 0;
		for (File file : files) {
			size += getSize(file);
		}
		return size;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 保留两位小数
	 */
	public static double formatDouble(double d) {
		// Rounds half up at two decimals, so 3.14159 gives 3.14 and 2.5 stays 2.5.
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 软键盘显示时隐藏，隐藏时显示
	 */
	public static void showAndDideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A focused view is needed for its window token; with no focus the keyboard is left as it
		// is.
		View v = activity.getCurrentFocus();
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static long getTimeStemp() {
		return System.currentTimeMillis();
	}

	/**
	 * 从视频中平均取 count 帧
	 */
	public static List<Bitmap> getBitmapsFromVideo(String path, int count) {
		List<Bitmap> list = new ArrayList<Bitmap>();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// The duration metadata is in milliseconds; multiplying by 1000 gives the microseconds
			// that getFrameAtTime takes.
			long duration = Long.parseLong(retriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
			for (int i = 0; i < count; i++) {
				// Samples at i/count of the duration: a 10 s video with count 5 is read at 0, 2,
				// 4, 6 and 8 s, each snapped to the closest sync frame, so neighbouring samples
				// can return the same frame.
				Bitmap bm = retriever.getFrameAtTime(duration * i / count,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				// Null frames are skipped and any failure ends sampling early, so the list may
				// hold fewer than count bitmaps.
				if (bm != null) {
					list.add(bm);
				}
			}
		} catch (Exception e) {
			LogMgr.e("CommonMethods", "取视频帧失败：" + e);
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		return list;
	}

	/**
	 * 截取视频 src 的 startMs 到 endMs 段（毫秒）写入 dst
	 */
	public static void startTrim(File src, File dst, long startMs, long endMs) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer;
		try {
			extractor.setDataSource(src.getAbsolutePath());
			muxer = new MediaMuxer(dst.getAbsolutePath(),
					MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException | RuntimeException e) {
			// If the muxer cannot be created, the extractor is released here, because the later
			// finally only covers the copy stage.
			extractor.release();
			throw e;
		}
		try {
			int n = extractor.getTrackCount();
			int[] tracks = new int[n];
			int bufSize = 1024 * 1024;
			// Every track is selected and mirrored in the muxer; tracks maps each extractor track
			// index to its muxer track index.
			for (int i = 0; i < n; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				extractor.selectTrack(i);
				tracks[i] = muxer.addTrack(format);
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
					// The buffer must fit the largest sample, so it grows past 1 MB to any
					// declared maximum input size.
					bufSize = Math.max(bufSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}
			ByteBuffer buffer = ByteBuffer.allocate(bufSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// Seeking to the previous sync sample starts the clip on a keyframe at or before
			// startMs, so the clip can begin slightly early.
			extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			long first = -1;
			muxer.start();
			while (true) {
				info.size = extractor.readSampleData(buffer, 0);
				long time = extractor.getSampleTime();
				// A negative size marks the end of the file; a sample later than endMs, in
				// microseconds, stops copying for all tracks at once.
				if (info.size < 0 || time > endMs * 1000) {
					break;
				}
				if (first < 0) {
					first = time;
				}
				info.offset = 0;
				// Shifts timestamps so the first copied sample sits at 0; max(0, …) keeps an
				// earlier sample from another track from going negative.
				info.presentationTimeUs = Math.max(0, time - first);
				info.flags = extractor.getSampleFlags();
				muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
			muxer.stop();
		} finally {
			muxer.release();
			extractor.release();
		}
	}
}
