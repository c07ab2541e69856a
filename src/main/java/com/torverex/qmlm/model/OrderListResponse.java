/*
 * Holds a list of OrderEntity items in data, which stays null until set.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class OrderListResponse extends BaseEntity {
	List<OrderEntity> data;

	public List<OrderEntity> getData() {
		return data;
	}

	public void setData(List<OrderEntity> data) {
		this.data = data;
	}
}
