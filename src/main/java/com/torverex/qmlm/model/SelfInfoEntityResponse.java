/*
 * A response extending BaseEntity whose data is an ApplyFormEntity, null until set.
 */
package com.torverex.qmlm.model;

public class SelfInfoEntityResponse extends BaseEntity{
	private ApplyFormEntity data;

	public ApplyFormEntity getData() {
		return data;
	}

	public void setData(ApplyFormEntity data) {
		this.data = data;
	}
	
	
	
}
