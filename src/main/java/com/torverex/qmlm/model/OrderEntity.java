package com.torverex.qmlm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable summary of one order: number, name, price, pay status, quantity, order type, the
 * activity it belongs to, product name, its SkuInfo list, and a nested ActivitiesInfo with place
 * and times. All scalar values are Strings stored as set. Nothing here links activity_id to
 * activityInfo.
 */
public class OrderEntity implements Serializable {
	String order_no;
	String order_name;
	String order_price;
	String pay_status;
	String num;
	String order_type;
	String activity_id;
	String product_name;
	/**
	 * getSku_info returns this same list. Serializing the order also serializes this list and
	 * activityInfo, and succeeds only if the list, every SkuInfo in it and activityInfo are
	 * Serializable; ActivitiesInfo already is.
	 */
	List<SkuInfo> sku_info;
	ActivitiesInfo activityInfo;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrder_name() {
		return order_name;
	}

	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public List<SkuInfo> getSku_info() {
		return sku_info;
	}

	public void setSku_info(List<SkuInfo> sku_info) {
		this.sku_info = sku_info;
	}

	public ActivitiesInfo getActivityInfo() {
		return activityInfo;
	}

	public void setActivityInfo(ActivitiesInfo activityInfo) {
		this.activityInfo = activityInfo;
	}
}
