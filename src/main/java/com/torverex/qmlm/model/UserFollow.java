/*
 * Holds isFollowed as text, not as a boolean, so callers must interpret the string.
 */
package com.torverex.qmlm.model;

public class UserFollow {
	String isFollowed;

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}
	
}
