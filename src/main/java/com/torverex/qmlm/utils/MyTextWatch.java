/*
 * Runs after every edit and measures the text with CommonMethods.getStrCount. When the count is
 * over mMax it cuts characters from the end, writes the text back, moves the cursor to the end and
 * shows mHint as a toast.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入长度（汉字算 2 个字符），超出时截掉并提示 hint
 */
public class MyTextWatch implements TextWatcher {

	private Context mContext;
	private EditText mEditText;
	private String mHint;
	private int mMax;

	public MyTextWatch(Context context, EditText editText, String hint, int max) {
		mContext = context;
		mEditText = editText;
		mHint = hint;
		mMax = max;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The setText call below fires this method again; this early return on the now-short text
		// stops the recursion.
		if (CommonMethods.getStrCount(s.toString()) <= mMax) {
			return;
		}
		String text = s.toString();
		while (CommonMethods.getStrCount(text) > mMax) {
			// Trims one char per pass: with a max of 5, "abcd中" counts 6 and becomes "abcd" at 4.
			text = text.substring(0, text.length() - 1);
		}
		mEditText.setText(text);
		mEditText.setSelection(text.length());
		ToastMgr.showShort(mContext, mHint);
	}
}
