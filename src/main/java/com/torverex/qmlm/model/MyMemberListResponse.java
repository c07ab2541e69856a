/*
 * A response extending BaseEntity; its data carries the MyMemberData that holds the member list.
 */
package com.torverex.qmlm.model;

public class MyMemberListResponse extends BaseEntity {
	private MyMemberData data;

	public MyMemberData getData() {
		return data;
	}

	public void setData(MyMemberData data) {
		this.data = data;
	}
	
	

}
