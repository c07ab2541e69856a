/*
 * Response wrapper on BaseEntity whose data field holds a single CreateMemOrderEntity.
 */
package com.torverex.qmlm.model;

public class CreateMemOrderResponse extends BaseEntity {
	CreateMemOrderEntity data;

	public CreateMemOrderEntity getData() {
		return data;
	}

	public void setData(CreateMemOrderEntity data) {
		this.data = data;
	}

}
