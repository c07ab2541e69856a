/*
 * Reports touches to an OnTouchEventListener, or leaves them to the normal TextureView handling
 * when none is set. Down records the point and notifies; up notifies and then tests for a tap. A
 * tap needs both axes to stay within the touch slop and the touch to last less than the long-press
 * timeout, and onClick's return value then becomes the event's result.
 */
package com.torverex.qmlm.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * TextureVideoView that reports touches: down and up, and a tap (a short touch that stays in
 * place) as onClick.
 */
public class VideoViewTouch extends TextureVideoView {
	private OnTouchEventListener mListener;
	private float mDownX;
	private float mDownY;

	public VideoViewTouch(Context context) {
		super(context);
	}

	public VideoViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Pauses at once. */
	public void pauseClearDelayed() {
		pause();
	}

	public void setOnTouchEventListener(OnTouchEventListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mListener.onVideoViewDown();
				break;
			case MotionEvent.ACTION_UP:
				mListener.onVideoViewUp();
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop
						&& ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
					return mListener.onClick();
				}
				break;
		}
		// Returning true keeps the later events of the gesture coming to this view; moves are
		// ignored.
		return true;
	}

	public interface OnTouchEventListener {
		boolean onClick();

		void onVideoViewUp();

		void onVideoViewDown();
	}
}
