package com.torverex.qmlm.event;

/**
 * Posted when the user followed someone (code 1).
 */
public class AttenEvent {
	public int code;

	public AttenEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
