/*
 * Shows and hides a RefreshViewBg overlay, which is created on first use and added to the top of
 * the activity's window while still hidden.
 */
package com.torverex.qmlm.widget;

import android.app.Activity;
import android.view.View;

import com.torverex.qmlm.utils.CommonMethods;

public class ShowWaitingViewBg {
	private RefreshViewBg refreshView;
	private Activity activity;

	/**
	 * 初始化刷新提示界面
	 */
	private void initRefreshingView() {

		if (refreshView == null) {
			refreshView = new RefreshViewBg(activity);
			CommonMethods.addViewInWindowTop(activity, refreshView);
			refreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示图片加载框
	 */
	public void showRefreshingView(String text, Activity context) {
		// The activity is only read when the view is first built; later calls reuse the view
		// already attached to the first activity's window.
		this.activity = context;
		initRefreshingView();
		refreshView.show(text);
	}
	
	public void showRefreshingView(Activity context) {
		this.activity = context;
		initRefreshingView();
		refreshView.show();
	}

	/**
	 * 隐藏图片加载框
	 */
	public void hideRefreshingView() {

		initRefreshingView();

		refreshView.dismiss();
	}
}
