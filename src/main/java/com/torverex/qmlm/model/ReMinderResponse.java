/*
 * A response extending BaseEntity; data and its result may each be null.
 */
package com.torverex.qmlm.model;

public class ReMinderResponse extends BaseEntity{
	ReMinderData data;

	public ReMinderData getData() {
		return data;
	}

	public void setData(ReMinderData data) {
		this.data = data;
	}
	
}
