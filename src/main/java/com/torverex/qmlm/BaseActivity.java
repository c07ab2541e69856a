/*
 * Gives every screen a back handler for the title bar and one lazily created WaitDialog that is
 * reused across calls: showing again only changes its message, and setDialogMsg does nothing until
 * a dialog exists.
 */
package com.torverex.qmlm;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torverex.qmlm.utils.WaitDialog;

/**
 * 所有界面的基类：返回按钮和等待框
 */
public class BaseActivity extends FragmentActivity {

	protected WaitDialog dialog;

	/**
	 * 返回 View（非泛型），子类传给 showAtLocation 等重载方法时不产生歧义
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 标题栏返回
	 */
	public void onBack(View v) {
		finish();
	}

	public void showWaitDialog() {
		showWaitDialog("加载中...");
	}

	public void showWaitDialog(int resId) {
		showWaitDialog(getString(resId));
	}

	public void showWaitDialog(String msg) {
		// A finishing screen gets no dialog, because showing one over a closing window can fail.
		if (isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new WaitDialog(this, R.style.dialog_waiting);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void setDialogMsg(String msg) {
		if (dialog != null) {
			dialog.setMessage(msg);
		}
	}

	public void hideWaitDialog() {
		WaitDialog.hide(dialog);
	}
}
