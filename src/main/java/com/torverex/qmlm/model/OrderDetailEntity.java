package com.torverex.qmlm.model;

/**
 * sku_info and express_info are JSON texts; create_time is epoch seconds.
 */
public class OrderDetailEntity {
	String order_no;
	String order_name;
	String order_price;
	String pay_status;
	String pay_type;
	String create_time;
	/**
	 * Unlike OrderEntity, whose sku_info is a List of SkuInfo, this field stays a single string. A
	 * caller must parse it, for example with a JSON parser, before reading items, and a null or
	 * malformed value fails that parse.
	 */
	String sku_info;
	String express_info;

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

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSku_info() {
		return sku_info;
	}

	public void setSku_info(String sku_info) {
		this.sku_info = sku_info;
	}

	public String getExpress_info() {
		return express_info;
	}

	public void setExpress_info(String express_info) {
		this.express_info = express_info;
	}
}
