package com.torverex.qmlm.event;

/**
 * A video was picked and uploaded (code 1): its remote url and its local file.
 */
public class SelectVideoEvent {
	public int code;
	String videoUrl;
	String localUrl;

	public SelectVideoEvent(int code) {
		this.code = code;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
