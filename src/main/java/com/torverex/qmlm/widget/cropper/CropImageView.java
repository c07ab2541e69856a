/*
 * Draws a bitmap fit-centred with the area outside its crop rectangle dimmed and a white frame
 * around it, and cuts that rectangle out on request. cropRect works in bitmap pixels from the
 * bitmap size and the aspect settings. onDraw maps that rectangle through the image matrix into
 * view coordinates, while getCroppedImage passes it straight to Bitmap.createBitmap. Both read
 * only the bitmap stored by setImageBitmap.
 */
package com.torverex.qmlm.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with its crop area marked: the largest centred rectangle of
 * the aspect ratio (or the whole bitmap when the ratio is not fixed). getCroppedImage cuts that
 * rectangle out of the bitmap.
 */
public class CropImageView extends ImageView {
	private Bitmap mBitmap;
	private int mAspectX = 1;
	private int mAspectY = 1;
	private boolean mFixAspectRatio;
	private final Paint mShade = new Paint();
	private final Paint mBorder = new Paint();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mShade.setColor(0x99000000);
		mBorder.setColor(0xffffffff);
		mBorder.setStyle(Paint.Style.STROKE);
		// The 2 dp frame width is turned into pixels, so at density 2 the stroke is 4 px.
		mBorder.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		mAspectX = aspectX;
		mAspectY = aspectY;
		invalidate();
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	/** The crop rectangle in bitmap pixels. */
	private Rect cropRect() {
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		if (mFixAspectRatio && mAspectX > 0 && mAspectY > 0) {
			// Compares the bitmap's shape with the ratio by cross-multiplying in long, which
			// avoids division and int overflow; a 1000x600 bitmap at 1:1 gives 600 > 600 false...
			// rather 1000 > 600 true, so the width is cut to 600 and left becomes 200.
			if ((long) w * mAspectY > (long) h * mAspectX) {
				w = (int) ((long) h * mAspectX / mAspectY);
			} else {
				h = (int) ((long) w * mAspectY / mAspectX);
			}
		}
		int left = (mBitmap.getWidth() - w) / 2;
		int top = (mBitmap.getHeight() - h) / 2;
		// Rounding can give 0, as with a 3x1 bitmap at 1:4 (w = 1*1/4 = 0), and the minimum of 1
		// keeps createBitmap from receiving a zero size.
		return new Rect(left, top, left + Math.max(w, 1), top + Math.max(h, 1));
	}

	public Bitmap getCroppedImage() {
		if (mBitmap == null) {
			return null;
		}
		Rect r = cropRect();
		return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		RectF r = new RectF(cropRect());
		// The image matrix maps bitmap pixels into the padded content area, so padding is added
		// afterwards to reach view coordinates.
		getImageMatrix().mapRect(r);
		r.offset(getPaddingLeft(), getPaddingTop());
		int w = getWidth();
		int h = getHeight();
		// Four shade bands: full-width above and below, then left and right strips only between
		// top and bottom so no area is darkened twice.
		canvas.drawRect(0, 0, w, r.top, mShade);
		canvas.drawRect(0, r.bottom, w, h, mShade);
		canvas.drawRect(0, r.top, r.left, r.bottom, mShade);
		canvas.drawRect(r.right, r.top, w, r.bottom, mShade);
		canvas.drawRect(r, mBorder);
	}
}
