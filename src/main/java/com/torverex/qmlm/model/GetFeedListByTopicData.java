/*
 * Pairs a FeedList with a TopicEntity in one object. Each field is set and read on its own, and
 * either stays null until it is set.
 */
package com.torverex.qmlm.model;

public class GetFeedListByTopicData {
	
	FeedList feedList;
	TopicEntity topic;
	
	public FeedList getFeedList() {
		return feedList;
	}

	public void setFeedList(FeedList feedList) {
		this.feedList = feedList;
	}
	
	public TopicEntity getTopic() {
		return topic;
	}

	public void setTopic(TopicEntity topic) {
		this.topic = topic;
	}

}
