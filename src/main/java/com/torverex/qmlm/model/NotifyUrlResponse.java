/*
 * A response extending BaseEntity whose data is a NotifyUrlEntity, null until set.
 */
package com.torverex.qmlm.model;

public class NotifyUrlResponse extends BaseEntity{

	private NotifyUrlEntity data;

	public NotifyUrlEntity getData() {
		return data;
	}

	public void setData(NotifyUrlEntity data) {
		this.data = data;
	}
	
	
}
