package com.torverex.qmlm.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller set into a banner ViewPager so that every page change slides at one slower speed.
 */
public class ViewPagerScroller extends Scroller {
	private static final int SCROLL_DURATION = 800;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}
}
