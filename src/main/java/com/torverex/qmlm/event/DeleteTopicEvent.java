package com.torverex.qmlm.event;

/**
 * Posted when a feed was deleted (code 1).
 */
public class DeleteTopicEvent {
	public int code;

	public DeleteTopicEvent(int code) {
		this.code = code;
	}

}
