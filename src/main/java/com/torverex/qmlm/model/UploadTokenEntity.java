/*
 * Holds the upToken string; getUpToken returns null until it is set.
 */
package com.torverex.qmlm.model;

public class UploadTokenEntity {
	String upToken;

	public String getUpToken() {
		return upToken;
	}

	public void setUpToken(String upToken) {
		this.upToken = upToken;
	}
	
}
