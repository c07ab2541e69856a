package com.torverex.qmlm.model;

/**
 * A reply whose data is one OrderDetailEntity, with code and message from BaseEntity.
 */
public class OrderDetailResponse extends BaseEntity {
	OrderDetailEntity data;

	public OrderDetailEntity getData() {
		return data;
	}

	public void setData(OrderDetailEntity data) {
		this.data = data;
	}
}
