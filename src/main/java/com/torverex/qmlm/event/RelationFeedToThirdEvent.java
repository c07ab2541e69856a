package com.torverex.qmlm.event;

/**
 * A published feed is to be shared (code 1): type "1" WeChat and Weibo, "2" WeChat, "3" Weibo;
 * open_type names the screen that opened the publish page.
 */
public class RelationFeedToThirdEvent {
	public int code;
	public String url;
	public String content;
	String feed_id;
	String type;
	String link_url;
	String open_type;

	public RelationFeedToThirdEvent(int code) {
		this.code = code;
	}

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getOpen_type() {
		return open_type;
	}

	public void setOpen_type(String open_type) {
		this.open_type = open_type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
