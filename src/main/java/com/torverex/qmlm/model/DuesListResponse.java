/*
 * Response wrapper on BaseEntity whose data holds one DuesListData.
 */
package com.torverex.qmlm.model;

public class DuesListResponse extends BaseEntity {
	DuesListData data;

	public DuesListData getData() {
		return data;
	}

	public void setData(DuesListData data) {
		this.data = data;
	}

}
