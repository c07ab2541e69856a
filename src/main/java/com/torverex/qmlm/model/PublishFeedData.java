/*
 * Carries a single feed_id string, which is null until setFeed_id assigns it.
 */
package com.torverex.qmlm.model;

public class PublishFeedData {
	String feed_id;

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}
}
