/*
 * Response wrapper on BaseEntity whose data holds a GetServiceListData with league and activity
 * lists.
 */
package com.torverex.qmlm.model;

public class GetServiceListNewResponse extends BaseEntity {
	
	GetServiceListData data;

	public GetServiceListData getData() {
		return data;
	}

	public void setData(GetServiceListData data) {
		this.data = data;
	}
	
}
