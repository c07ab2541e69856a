package com.torverex.qmlm.event;

/**
 * Asks the sign-in list to show the sign status menu for the user at position.
 */
public class ShowSignEvent {
	public int code;
	public int position;
	public String sign_status;

	public ShowSignEvent(int code, int position, String sign_status) {
		this.code = code;
		this.position = position;
		this.sign_status = sign_status;
	}
}
