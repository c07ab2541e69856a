/*
 * A response extending BaseEntity whose data is one StudentIdentifyEntity, null until set.
 */
package com.torverex.qmlm.model;

public class StudentIdentifyResponse  extends BaseEntity{
	StudentIdentifyEntity data;

	public StudentIdentifyEntity getData() {
		return data;
	}

	public void setData(StudentIdentifyEntity data) {
		this.data = data;
	}
	
}
