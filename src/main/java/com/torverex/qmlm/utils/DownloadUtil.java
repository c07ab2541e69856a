/*
 * Downloads a URL with OkHttp and streams the body to a file named after the URL's last path
 * segment. OkHttp runs its callbacks on a background thread, so each listener call is posted to
 * the main thread through mHandler. Progress posts come first, then either success or failure;
 * failure comes from a network error, a non-2xx status or a write error.
 */
package com.torverex.qmlm.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件到指定目录，回调在主线程
 */
public class DownloadUtil {

	private static DownloadUtil downloadUtil;
	private final OkHttpClient okHttpClient = new OkHttpClient();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static DownloadUtil getInstance() {
		if (downloadUtil == null) {
			downloadUtil = new DownloadUtil();
		}
		return downloadUtil;
	}

	public void download(final String url, final String saveDir, final OnDownloadListener listener) {
		okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogMgr.e("DownloadUtil", "下载失败：" + e);
				failed(listener);
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (!response.isSuccessful()) {
					response.close();
					failed(listener);
					return;
				}
				File dir = new File(saveDir);
				dir.mkdirs();
				// Keeps only the last path segment and drops any query or fragment, so
				// …/app/v2.apk?t=1 is saved as v2.apk, overwriting any file of that name.
				final File file = new File(dir, url.substring(url.lastIndexOf('/') + 1).replaceAll("[?#].*", ""));
				OutputStream out = null;
				try {
					InputStream in = response.body().byteStream();
					out = new FileOutputStream(file);
					long total = response.body().contentLength();
					long sum = 0;
					int last = -1;
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						sum += len;
						// The percent is posted only when it changes, so at most 101 progress
						// posts are made; when the length is unknown (-1) it stays 0 and is posted
						// once.
						final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
						if (progress != last) {
							last = progress;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onDownloading(progress);
								}
							});
						}
					}
					// Both streams are closed before success is posted, so the file is complete
					// when the listener reads the path.
					out.close();
					in.close();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadSuccess(file.getAbsolutePath());
						}
					});
				} catch (IOException e) {
					LogMgr.e("DownloadUtil", "保存失败：" + e);
					failed(listener);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
					// Closing the response releases the connection on every path, failures
					// included.
					response.close();
				}
			}
		});
	}

	private void failed(final OnDownloadListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadFailed();
			}
		});
	}

	public interface OnDownloadListener {
		void onDownloadSuccess(String path);

		void onDownloading(int progress);

		void onDownloadFailed();
	}
}
