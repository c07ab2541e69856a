/*
 * A response extending BaseEntity whose data is one UserIdCard.
 */
package com.torverex.qmlm.model;

public class UserIdCardResponse extends BaseEntity {
	UserIdCard data;

	public UserIdCard getData() {
		return data;
	}

	public void setData(UserIdCard data) {
		this.data = data;
	}
	
}
