package com.torverex.qmlm.event;

/**
 * Posted when a student identification was submitted.
 */
public class ConfirmSuccessEvent {
	public int code;

	public ConfirmSuccessEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
