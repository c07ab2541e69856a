/*
 * Wraps a single FeedList under the feedList field and holds nothing else.
 */
package com.torverex.qmlm.model;

public class GetFeedLeagueData {
	
	FeedList feedList;

	public FeedList getFeedList() {
		return feedList;
	}

	public void setFeedList(FeedList feedList) {
		this.feedList = feedList;
	}
	
}
