/*
 * Holds one SKU record, with its limits, VIP flag, link, owner, status and creation time, all as
 * strings. It implements Serializable, so an instance can be put in an Intent extra or a Bundle.
 * Every field is a String, so adding a field of a non-serializable type would break that.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class's shape, and changing
 * the fields makes previously serialized copies unreadable.
 */
public class SkuInfo implements Serializable {
	String id;
	String sku_name;
	String sku_price;
	String sku_num;
	/**
	 * sku_limit and buy_limit are two separate strings, and nothing here relates them to each
	 * other or checks either against sku_num.
	 */
	String sku_limit;
	String buy_limit;
	String is_vip;
	String link_id;
	String link_type;
	String org_code;
	String status;
	String user_id;
	String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSku_name() {
		return sku_name;
	}

	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}

	public String getSku_price() {
		return sku_price;
	}

	public void setSku_price(String sku_price) {
		this.sku_price = sku_price;
	}

	public String getSku_num() {
		return sku_num;
	}

	public void setSku_num(String sku_num) {
		this.sku_num = sku_num;
	}

	public String getSku_limit() {
		return sku_limit;
	}

	public void setSku_limit(String sku_limit) {
		this.sku_limit = sku_limit;
	}

	public String getBuy_limit() {
		return buy_limit;
	}

	public void setBuy_limit(String buy_limit) {
		this.buy_limit = buy_limit;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}

	public String getLink_id() {
		return link_id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
