package com.torverex.qmlm.event;

/**
 * A league page button was clicked; url is the page to open.
 */
public class ClickButtonEvent {
	public int code;
	String url;

	public ClickButtonEvent(int code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
