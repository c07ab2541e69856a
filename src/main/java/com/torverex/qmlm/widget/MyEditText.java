package com.torverex.qmlm.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that remembers its text watchers so they can all be removed at once.
 */
public class MyEditText extends EditText {
	private List<TextWatcher> watchers;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// The super constructor may add watchers before the list exists.
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}
		watchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (watchers != null) {
			watchers.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	public void clearTextChangedListeners() {
		if (watchers != null) {
			for (TextWatcher watcher : watchers) {
				super.removeTextChangedListener(watcher);
			}
			watchers.clear();
		}
	}
}
