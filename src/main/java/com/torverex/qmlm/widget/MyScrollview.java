package com.torverex.qmlm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

	/** Measures its content at full height (height spec 0, unspecified), so a wrapping RecyclerView lays out every row. */
	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		child.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
				+ widthUsed, lp.width), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}
