/*
 * Serializable holder for where and when an activity takes place, with each value kept as text
 * exactly as set. OrderEntity nests one as its activityInfo, so an order carries its activity's
 * place and times, and being Serializable lets it travel inside a serialized OrderEntity.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class ActivitiesInfo implements Serializable {
	String province;
	String city;
	String address;
	String activity_start_time;
	String activity_end_time;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getActivity_start_time() {
		return activity_start_time;
	}

	public void setActivity_start_time(String activity_start_time) {
		this.activity_start_time = activity_start_time;
	}

	public String getActivity_end_time() {
		return activity_end_time;
	}

	public void setActivity_end_time(String activity_end_time) {
		this.activity_end_time = activity_end_time;
	}
}
