/*
 * Stores a delivery contact as strings: recipient, phone, province, city and street address, each
 * with plain accessors and no checks. It is Serializable, and toString prints every field in
 * declaration order.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class ExpressInfo implements Serializable {

	/**
	 * Sharing the numeric value 56L with ApplyEntity is harmless, since serialVersionUID is
	 * checked per class. Changing it breaks ExpressInfo data serialized earlier.
	 */
	private static final long serialVersionUID = 56L;
	
	private String express_user;
	private String province_name;
	private String express_address;
	/**
	 * Province and city are kept apart from express_address, so a full address has to be built by
	 * joining the three.
	 */
	private String city_name;
	private String express_phone;
	/**
	 * A null field appears as null with no quotes, unlike the quoted style used in ActivityList.
	 */
	@Override
	public String toString() {
		return "ExpressInfo [express_user=" + express_user
				+ ", province_name=" + province_name + ", express_address="
				+ express_address + ", city_name=" + city_name
				+ ", express_phone=" + express_phone + "]";
	}
	public String getExpress_user() {
		return express_user;
	}
	public void setExpress_user(String express_user) {
		this.express_user = express_user;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getExpress_address() {
		return express_address;
	}
	public void setExpress_address(String express_address) {
		this.express_address = express_address;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getExpress_phone() {
		return express_phone;
	}
	public void setExpress_phone(String express_phone) {
		this.express_phone = express_phone;
	}
	
	
}
