package com.torverex.qmlm.model;

/**
 * Code and message of every {code, message, data} reply; 0 is success.
 */
public class BaseEntity {
	int code;
	String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
