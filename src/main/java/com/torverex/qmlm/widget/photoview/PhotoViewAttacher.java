/*
 * Keeps three matrices: the base matrix fits the drawable to the view (set in update), the
 * supplementary matrix holds the user's zoom and pan, and the draw matrix is base followed by
 * supplementary, handed to the ImageView. Pinch, drag and the double-tap animation all edit only
 * the supplementary matrix and then call apply, which corrects its translation and pushes the draw
 * matrix. update has to run whenever the drawable or the view size changes; PhotoView calls it on
 * a new drawable and onLayoutChange on a new size. getScale reads the supplementary scale, so 1
 * means fitted.
 */
package com.torverex.qmlm.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the image is fitted to the view, pinched between 1x and 3x, dragged
 * while zoomed, and a double tap zooms in or back out (animated). A single tap goes to the
 * OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	private static final float MAX_SCALE = 3f;
	private static final long ZOOM_DURATION = 200;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale so reading the scale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Clamps the resulting absolute scale to 1..3, then divides by the current
						// scale to get the relative factor postScale needs; at 2.5 with a gesture
						// factor of 1.5, 3.75 clamps to 3 and the factor is 1.2.
						float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1x the double tap returns to the fitted image; at 1x it zooms to 3x around
				// the tapped point.
				zoomTo(getScale() > 1f ? 1f : MAX_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are previous position minus current, so they are negated to move
				// the image with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** Fits a new drawable (or the same one in a new size) to the view at 1x. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int w = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int h = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		// Without a drawable, with no intrinsic size, or before layout, the base matrix stays
		// identity; onLayoutChange calls update again once a size exists.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		// Clearing the user transform makes every refit start at 1x.
		mSuppMatrix.reset();
		apply();
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(final float target, final float x, final float y) {
		final float start = getScale();
		final long startTime = System.currentTimeMillis();
		Runnable step = new Runnable() {
			@Override
			public void run() {
				// t runs linearly from 0 to 1 over 200 ms; each frame computes the wanted absolute
				// scale and divides by the current one, so going from 1 to 3, at 100 ms the wanted
				// scale is 2 and the factor is 2 / current.
				float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
				float factor = (start + (target - start) * t) / getScale();
				mSuppMatrix.postScale(factor, factor, x, y);
				apply();
				if (t < 1f) {
					postOnAnimation(this);
				}
			}
		};
		postOnAnimation(step);
	}

	private void postOnAnimation(Runnable r) {
		// From API 16 the step is posted for the next animation frame; older versions wait 16 ms,
		// about one frame at 60 fps.
		if (Build.VERSION.SDK_INT >= 16) {
			SDK16.postOnAnimation(mImageView, r);
		} else {
			mImageView.postDelayed(r, 16);
		}
	}

	/** Keeps the image on screen (centred along a side that is smaller than the view) and draws it. */
	private void apply() {
		Drawable d = mImageView.getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// The first composition only measures where the image lands; the second, after the
			// supplementary matrix is corrected, is the one drawn.
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(r);
			int w = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			int h = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			mSuppMatrix.postTranslate(delta(r.left, r.right, w), delta(r.top, r.bottom, h));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float delta(float start, float end, int size) {
		if (end - start <= size) {
			// A side no larger than the view is centred: with size 1000 and the image at 100..700,
			// the shift is (1000 - 600) / 2 - 100 = 100, giving 200..800.
			return (size - (end - start)) / 2 - start;
		}
		// A larger side may not leave a gap: a gap at the start is pulled back to 0, a gap at the
		// end is pushed to the edge (view 1000, image -1200..900 shifts by 100), otherwise no
		// shift.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed the image keeps the drag; at 1x a parent (a ViewPager) may take it.
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of size refits; a move at the same size keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
