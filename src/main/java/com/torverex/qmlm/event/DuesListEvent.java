package com.torverex.qmlm.event;

/**
 * The paid and unpaid member counts of the dues list.
 */
public class DuesListEvent {
	String pay;
	String notpay;

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getNotpay() {
		return notpay;
	}

	public void setNotpay(String notpay) {
		this.notpay = notpay;
	}
}
