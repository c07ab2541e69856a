/*
 * Holds the expiration_reminder string, the innermost value reached through
 * ReMinderResponse.getData().getResult().
 */
package com.torverex.qmlm.model;

public class ReMinderEntity{
	String expiration_reminder;

	public String getExpiration_reminder() {
		return expiration_reminder;
	}

	public void setExpiration_reminder(String expiration_reminder) {
		this.expiration_reminder = expiration_reminder;
	}
	
}
