/*
 * Wraps a SelectUploadPicPopupWindow shown at the bottom and reports the user's pick to the
 * caller's Handler as an empty message, dismissing the popup first.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;

/**
 * 选图片的底部弹窗：拍照（handler 收到 what 1）、相册（what 2）、取消
 */
public class PopUtils {

	private Activity mActivity;
	private View mParent;
	private Handler mHandler;
	private SelectUploadPicPopupWindow pop;

	public PopUtils(Context context, Activity activity, View parent, Handler handler) {
		mActivity = activity;
		mParent = parent;
		mHandler = handler;
		pop = new SelectUploadPicPopupWindow(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// R.id.ll_1 sends what 1; any other clicked view sends what 2.
				mHandler.sendEmptyMessage(v.getId() == R.id.ll_1 ? 1 : 2);
			}
		});
		pop.setMessage("拍照", "从相册中选取");
		pop.setType(2);
	}

	public void show() {
		// 调用方传入的可能是未加到窗口上的 view，此时以当前界面为准
		View parent = mParent != null && mParent.getWindowToken() != null ? mParent
				: mActivity.getWindow().getDecorView();
		pop.backgroundAlpha(0.5f);
		// Anchored to the bottom of whichever window the chosen parent belongs to.
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
