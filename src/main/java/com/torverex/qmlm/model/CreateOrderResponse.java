/*
 * Response wrapper on BaseEntity holding one CreateOrderEntity in data. Its toString shows only
 * data and leaves out inherited fields.
 */
package com.torverex.qmlm.model;

public class CreateOrderResponse extends BaseEntity {

	private CreateOrderEntity data;

	@Override
	public String toString() {
		return "CreateOrderResponse [data=" + data + "]";
	}

	public CreateOrderEntity getData() {
		return data;
	}

	public void setData(CreateOrderEntity data) {
		this.data = data;
	}

}
