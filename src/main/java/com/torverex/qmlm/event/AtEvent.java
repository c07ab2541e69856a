package com.torverex.qmlm.event;

/**
 * Posted when the @ user list was confirmed (code 1).
 */
public class AtEvent {
	public int code;

	public AtEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
