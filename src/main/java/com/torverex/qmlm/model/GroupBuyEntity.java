package com.torverex.qmlm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable record of a group buy: the organizer's org_code and name, the buy's title, banner,
 * product and description, its SkuInfo options, an opening and a closing time, the viewer's
 * buyStatus and a need_express_info flag. Everything but sku_info is a String stored as set, with
 * no parsing or checks, so missing values stay null.
 */
public class GroupBuyEntity implements Serializable {
	String org_code;
	String name;
	String group_buy_name;
	String group_buy_banner;
	String product_name;
	String group_buy_desc;
	/**
	 * getSku_info returns this same list. Serializing the entity succeeds only if the list and its
	 * elements are Serializable.
	 */
	List<SkuInfo> sku_info;
	/**
	 * start_time and close_time are text. Nothing here checks that close follows start.
	 */
	String start_time;
	String close_time;
	String buyStatus;
	String need_express_info;

	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup_buy_name() {
		return group_buy_name;
	}

	public void setGroup_buy_name(String group_buy_name) {
		this.group_buy_name = group_buy_name;
	}

	public String getGroup_buy_banner() {
		return group_buy_banner;
	}

	public void setGroup_buy_banner(String group_buy_banner) {
		this.group_buy_banner = group_buy_banner;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getGroup_buy_desc() {
		return group_buy_desc;
	}

	public void setGroup_buy_desc(String group_buy_desc) {
		this.group_buy_desc = group_buy_desc;
	}

	public List<SkuInfo> getSku_info() {
		return sku_info;
	}

	public void setSku_info(List<SkuInfo> sku_info) {
		this.sku_info = sku_info;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getClose_time() {
		return close_time;
	}

	public void setClose_time(String close_time) {
		this.close_time = close_time;
	}

	public String getBuyStatus() {
		return buyStatus;
	}

	public void setBuyStatus(String buyStatus) {
		this.buyStatus = buyStatus;
	}

	public String getNeed_express_info() {
		return need_express_info;
	}

	public void setNeed_express_info(String need_express_info) {
		this.need_express_info = need_express_info;
	}
}
