package com.torverex.qmlm.event;

/**
 * Posted when a feed was published (code 1).
 */
public class PublishActivityEvent {
	public int code;

	public PublishActivityEvent(int code) {
		this.code = code;
	}

}
