/*
 * Turns an UpdataInfo into UI: run reads the update flag and the static type on the calling
 * thread, then on the UI thread shows a toast, an update dialog or nothing. The dialog's update
 * button opens the info's URL with ACTION_VIEW.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torverex.qmlm.model.UpdataInfo;

/**
 * 版本检查结果，在 UI 线程提示用户
 */
public class checkVersionTask implements Runnable {

	/** 1 启动时自动检查（无新版本不提示），2 设置页手动检查 */
	public static int type = 1;

	private Activity mActivity;
	private UpdataInfo mInfo;

	public checkVersionTask(Activity activity, UpdataInfo info) {
		mActivity = activity;
		mInfo = info;
	}

	@Override
	public void run() {
		final boolean hasNew = "true".equals(mInfo.getIsUpdate());
		// Copied now, because the static type may change before the posted runnable runs.
		final int checkType = type;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No toast or dialog for an activity that is already finishing.
				if (mActivity.isFinishing()) {
					return;
				}
				if (!hasNew) {
					if (checkType == 2) {
						ToastMgr.showShort(mActivity, "已是最新版本");
					}
					return;
				}
				new AlertDialog.Builder(mActivity)
						.setTitle("发现新版本 " + mInfo.getVersion())
						.setMessage(mInfo.getDescription())
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mInfo.getUrl())));
								} catch (Exception e) {
									ToastMgr.showShort(mActivity, "无法打开下载地址");
								}
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
			}
		});
	}
}
