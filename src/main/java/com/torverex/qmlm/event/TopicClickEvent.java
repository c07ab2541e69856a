package com.torverex.qmlm.event;

/**
 * A #topic# in a feed text was clicked (code 1).
 */
public class TopicClickEvent {
	public int code;
	public String topicName;

	public TopicClickEvent(int code, String topicName) {
		this.code = code;
		this.topicName = topicName;
	}
}
