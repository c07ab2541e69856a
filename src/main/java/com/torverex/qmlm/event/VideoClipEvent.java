/*
 * Carries one step of video work. The constructor sets only code, so every other field stays null
 * or 0 until its setter runs, and a receiver should read only the fields its code fills. code and
 * mHandler are public; the rest are package-private and reached from outside the package only
 * through the getters and setters.
 */
package com.torverex.qmlm.event;

import android.os.Handler;

/**
 * Video work: code 1 trim srcPath to dstPath (start/end seconds) and upload, code 3 upload localPath,
 * code 4 done (videoUrl remote, videoPreviewUrl local). mHandler gets the upload progress.
 */
public class VideoClipEvent {
	public int code;
	public Handler mHandler;
	String srcPath;
	String dstPath;
	/**
	 * Seconds: start 5 and end 20 mark a 15-second span. No check here requires end to exceed
	 * start.
	 */
	int start;
	int end;
	String localPath;
	String videoUrl;
	String videoPreviewUrl;

	public VideoClipEvent(int code) {
		this.code = code;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getDstPath() {
		return dstPath;
	}

	public void setDstPath(String dstPath) {
		this.dstPath = dstPath;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoPreviewUrl() {
		return videoPreviewUrl;
	}

	public void setVideoPreviewUrl(String videoPreviewUrl) {
		this.videoPreviewUrl = videoPreviewUrl;
	}
}
