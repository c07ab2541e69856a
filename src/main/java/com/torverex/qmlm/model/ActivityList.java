/*
 * Holds one activity entry of a service listing as plain text fields, each read and written
 * through a getter/setter pair with no checks or conversion. GetServiceListData keeps a list of
 * these under activity_list. toString builds a readable dump of the fields.
 */
package com.torverex.qmlm.model;

/**
 * 
 * 活动列表
 *
 */
public class ActivityList {
	
	private String  id;		//活动id
	private String  activity_name;		//活动名称
	private String  activity_banner;		//活动图片
	/**
	 * Start and end times are stored as raw strings, and nothing here parses or orders them, so
	 * any comparison of two activities has to parse both values first.
	 */
	private String  activity_start_time;		//活动开始时间
	private String  activity_end_time;		//活动结束时间
	private String  short_address;		//活动的地点
	private String  address;		//活动的地点
	private String  org_code;		//所属机构编码
	private String  org_name;		//所属机构名称
	/**
	 * Status is a string too, and this class accepts any value, so the meaning of each value is
	 * decided wherever it is read.
	 */
	private String  activity_status;		//活动状态
	/**
	 * Price is kept as a string, so adding or comparing prices needs an explicit numeric parse,
	 * for example "12.50" through new BigDecimal before any arithmetic.
	 */
	private String price;
	
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	
	public String getActivity_status() {
		return activity_status;
	}
	public void setActivity_status(String activity_status) {
		this.activity_status = activity_status;
	}
	public String getActivity_end_time() {
		return activity_end_time;
	}
	public void setActivity_end_time(String activity_end_time) {
		this.activity_end_time = activity_end_time;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getActivity_name() {
		return activity_name;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	public String getActivity_banner() {
		return activity_banner;
	}
	public void setActivity_banner(String activity_banner) {
		this.activity_banner = activity_banner;
	}
	public String getActivity_start_time() {
		return activity_start_time;
	}
	public void setActivity_start_time(String activity_start_time) {
		this.activity_start_time = activity_start_time;
	}
	public String getShort_address() {
		return short_address;
	}
	public void setShort_address(String short_address) {
		this.short_address = short_address;
	}
	public String getOrg_code() {
		return org_code;
	}
	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}
	public String getOrg_name() {
		return org_name;
	}
	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}
	@Override
	public String toString() {
		// A null field prints as 'null' inside the quotes, because string concatenation turns a
		// null reference into the text null.
		return "ActivityList{" +
				"id='" + id + '\'' +
				", activity_name='" + activity_name + '\'' +
				", activity_banner='" + activity_banner + '\'' +
				", activity_start_time='" + activity_start_time + '\'' +
				", activity_end_time='" + activity_end_time + '\'' +
				", short_address='" + short_address + '\'' +
				", address='" + address + '\'' +
				", org_code='" + org_code + '\'' +
				", org_name='" + org_name + '\'' +
				", activity_status='" + activity_status + '\'' +
				'}';
	}

}
