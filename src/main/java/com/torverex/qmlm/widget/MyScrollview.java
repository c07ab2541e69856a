package com.torverex.qmlm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The union tab's outer scroll view; it holds full-height lists (FullyLinearLayoutManager2,
 * NoScrollGridView) and is scrolled by the tab while a row is dragged near its edges.
 */
public class MyScrollview extends ScrollView {

	public MyScrollview(Context context) {
		super(context);
	}

	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
