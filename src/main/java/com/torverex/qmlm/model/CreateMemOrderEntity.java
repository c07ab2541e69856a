/*
 * Result of creating an order: its number and its price, both as text. The price must be parsed
 * before any arithmetic.
 */
package com.torverex.qmlm.model;

public class CreateMemOrderEntity {
	String order_no;
	String price;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
