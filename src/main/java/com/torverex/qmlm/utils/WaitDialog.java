/*
 * A wait dialog whose layout, R.layout.dialog_wait, supplies the TextView that setMessage writes
 * to.
 */
package com.torverex.qmlm.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torverex.qmlm.R;

/**
 * 等待框：转圈和一行提示文字
 */
public class WaitDialog extends Dialog {

	private TextView txt_msg;

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_wait);
		txt_msg = (TextView) findViewById(R.id.txt_wait_msg);
		// A tap outside does not close it, but the back key still can, since setCancelable is left
		// alone.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String msg) {
		txt_msg.setText(msg);
	}

	/**
	 * 关闭正在显示的等待框，null 忽略
	 */
	public static void hide(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
