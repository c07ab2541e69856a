/*
 * A response extending BaseEntity whose data is a UserAllianceData, null until set.
 */
package com.torverex.qmlm.model;

public class UserAllianceResponse extends BaseEntity {
	private UserAllianceData data;

	public UserAllianceData getData() {
		return data;
	}

	public void setData(UserAllianceData data) {
		this.data = data;
	}
	
}
