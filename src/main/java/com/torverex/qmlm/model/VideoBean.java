/*
 * Holds a video's path, a thumbnail Bitmap and the video's duration.
 */
package com.torverex.qmlm.model;

import android.graphics.Bitmap;

public class VideoBean {
	String path;
	Bitmap image;
	long duration;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * The int argument is widened to the long field, so a value beyond the int range cannot be set
	 * through this setter.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
