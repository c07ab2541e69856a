package com.torverex.qmlm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner pager of ImageBrowser. A touch that starts on it keeps the scrolling parents (the
 * union tab's scroll view, lists) from taking over, so sideways swipes change the banner.
 */
public class MyBannerViewPager extends ViewPager {

	public MyBannerViewPager(Context context) {
		super(context);
	}

	public MyBannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
