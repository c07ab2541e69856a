package com.torverex.qmlm.event;

/**
 * Posted when a membership is open (status 1).
 */
public class OpenMemberEvent {
	int status;

	public OpenMemberEvent(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
