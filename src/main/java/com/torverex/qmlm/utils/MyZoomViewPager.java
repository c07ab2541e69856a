/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the framework,
 * prints it and reports the event as unhandled and not intercepted rather than letting it
 * propagate.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyZoomViewPager extends ViewPager {

    public MyZoomViewPager(Context context) {
        super(context);
    }

    public MyZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Returning false tells the parent the event was not consumed.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Returning false lets the touch continue to the child views.
        return false;
    }


}
