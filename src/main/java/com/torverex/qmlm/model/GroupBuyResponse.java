/*
 * Response wrapper on BaseEntity whose data holds one GroupBuyEntity.
 */
package com.torverex.qmlm.model;

public class GroupBuyResponse extends BaseEntity {
	GroupBuyEntity data;

	public GroupBuyEntity getData() {
		return data;
	}

	public void setData(GroupBuyEntity data) {
		this.data = data;
	}

}
