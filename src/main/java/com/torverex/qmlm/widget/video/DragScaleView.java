package com.torverex.qmlm.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A handle drawn with a bitmap that the finger drags sideways along a track of screenWidth
 * pixels; the handle may reach offset pixels past either end of it. Each move (after the view
 * has moved) and the release are reported to the OnDragListener with the MotionEvent action.
 */
public class DragScaleView extends View {
	private Bitmap mBitmap;
	private int mOffset;
	private int mScreenWidth;
	private float mLastX;
	private OnDragListener mListener;

	public DragScaleView(Context context) {
		super(context);
	}

	public DragScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setOnDragListener(OnDragListener l) {
		mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getRawX();
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			int left = getLeft() + (int) (ev.getRawX() - mLastX);
			left = Math.max(-mOffset, Math.min(left, mScreenWidth + mOffset - getWidth()));
			layout(left, getTop(), left + getWidth(), getBottom());
			mLastX = ev.getRawX();
		}
		if (mListener != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			mListener.onDrag(this, action);
		}
		return true;
	}

	public interface OnDragListener {
		void onDrag(View v, int action);
	}
}
