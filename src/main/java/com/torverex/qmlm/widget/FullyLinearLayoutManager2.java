package com.torverex.qmlm.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for a RecyclerView inside a scroll view: the RecyclerView wraps
 * all its rows (auto-measure) and leaves the scrolling to the outer view.
 */
public class FullyLinearLayoutManager2 extends LinearLayoutManager {

	public FullyLinearLayoutManager2(Context context) {
		super(context);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
