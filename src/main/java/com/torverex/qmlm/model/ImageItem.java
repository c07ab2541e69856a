package com.torverex.qmlm.model;

import android.graphics.Bitmap;

/**
 * A picked picture: its file path and, once loaded, its bitmap.
 */
public class ImageItem {
	public String imagePath;
	Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
