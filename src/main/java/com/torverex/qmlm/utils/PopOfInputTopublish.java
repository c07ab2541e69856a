/*
 * Shows a full-width reply-input popup pinned to the bottom of the window that holds a given root
 * view. The constructor inflates the pop_input_publish layout and wires all listeners once, so
 * show() only has to display the same PopupWindow again. The popup takes focus and resizes with
 * the soft keyboard. Tapping the outer li_pop_input container dismisses it, and tapping the send
 * button disables that button. backgroundAlpha dims or restores the host activity's window.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torverex.qmlm.R;
import com.torverex.qmlm.modelimf.CommentImpl;

import java.util.HashMap;

/**
 * 输入评论
 * 
 */

public class PopOfInputTopublish {
	private Context mContext;
	private View mRootView;
	private PopupWindow pop = null;
	private HashMap<String, String> mMap;
	InputMethodManager imm;
	private InputMethodManager inputManager;
	private CommentImpl commentImpl;
	private Button btn_send;
	private EditText et;
	private Handler mHandler;
	private Activity mCls;

	/**
	 * Also takes a host Activity and a Handler. The Activity is the window that backgroundAlpha
	 * writes to.
	 */
	public PopOfInputTopublish(Context context, Activity cls, View v,
			Handler handle, EditText et) {
		this.et = et;
		this.mContext = context;
		this.mCls = cls;
		this.mRootView = v;
		this.mHandler = handle;
		initPop();
	}

	/**
	 * Leaves mCls unset. backgroundAlpha reads mCls's window, so it needs an instance built with
	 * the other constructor.
	 */
	public PopOfInputTopublish(Context context, View v, EditText et) {
		this.mContext = context;
		this.mRootView = v;
		this.et = et;
		initPop();
	}

	/**
	 * Keeps the caller's map by reference rather than copying it.
	 */
	public void setData(HashMap<String, String> map) {
		this.mMap = map;
	}

	private void initPop() {
		commentImpl = new CommentImpl();
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_input_publish, null);
		pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Paired with setOutsideTouchable(true), a non-null background lets a touch outside the
		// popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// ADJUST_RESIZE lets the popup window shrink when the soft keyboard opens, so the input
		// row stays above the keyboard.
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		/**
		 * 显示输入框，和界面点击事件
		 */
		LinearLayout parent = (LinearLayout) view
				.findViewById(R.id.li_pop_input);
		btn_send = (Button) view.findViewById(R.id.btn_send_reply);
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After one tap the button stays disabled. This class has no code that enables it
				// again.
				btn_send.setEnabled(false);
			}
		});

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * 显示popupWindow
	 */
	public void show() {
		LogMgr.d("显示弹出框");
		initSoftInput();
		// BOTTOM gravity with offsets 0,0 places the popup flush against the bottom edge of
		// mRootView's window.
		pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
	}

	private void initSoftInput() {

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The value applies to the whole activity window. For example, 0.5f shows it half
		// transparent and 1f restores it to opaque.
		WindowManager.LayoutParams lp = mCls.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mCls.getWindow().setAttributes(lp);
	}

}
