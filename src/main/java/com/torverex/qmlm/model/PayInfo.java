/*
 * Groups an order id, total fee, description and notify URL, all set once by the constructor.
 * There are no setters, but the public fields can still be assigned directly.
 */
package com.torverex.qmlm.model;

public  class PayInfo {
	public String orderId;
	public String totalFee;
	public String des;
	public String notify_url;
	
	public PayInfo(String orderId, String totalFee, String des, String notify_url) {
		this.orderId = orderId;
		this.totalFee = totalFee;
		this.des = des;
		this.notify_url=notify_url;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getDes() {
		return des;
	}
	
	public String getNotify_url(){
		return notify_url;
	}
}
