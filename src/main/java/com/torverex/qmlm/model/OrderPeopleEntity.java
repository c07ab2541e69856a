/*
 * Holds delivery contact text: province_name, city_name, express_address, express_user and
 * express_phone. Each is a private string with a getter and setter, and none is validated.
 */
package com.torverex.qmlm.model;

public class OrderPeopleEntity {
	/**
	 * Fields are private, so other code reaches them only through the accessors.
	 */
	private String city_name;
	private String express_phone;
	private String express_user;
	private String express_address;
	private String province_name;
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
	public String getExpress_user() {
		return express_user;
	}
	public void setExpress_user(String express_user) {
		this.express_user = express_user;
	}
	public String getExpress_address() {
		return express_address;
	}
	public void setExpress_address(String express_address) {
		this.express_address = express_address;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	/**
	 * Prints all five fields in declaration order, with the phone and address in full, so any log
	 * of this object carries them.
	 */
	@Override
	public String toString() {
		return "OrderPeopleEntity [city_name=" + city_name + ", express_phone="
				+ express_phone + ", express_user=" + express_user
				+ ", express_address=" + express_address + ", province_name="
				+ province_name + "]";
	}
	
	
	
}
