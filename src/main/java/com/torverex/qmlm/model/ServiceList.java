/*
 * Holds one service entry: its id, name, image, link settings, share link, a VIP flag and two info
 * strings. Every field is a String with a plain getter and setter, so nothing is validated or
 * parsed here and each field reads null until set.
 */
package com.torverex.qmlm.model;

public class ServiceList {
	String service_id;
	String name;
	String img;
	String link_type;
	String link_url;
	String share_url;
	/**
	 * is_vip is kept as text, and unlike User and UnionMember this class has no isVip() helper, so
	 * any test of it must compare the string.
	 */
	String is_vip;
	String fir_info;
	String sec_info;

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}

	public String getFir_info() {
		return fir_info;
	}

	public void setFir_info(String fir_info) {
		this.fir_info = fir_info;
	}

	public String getSec_info() {
		return sec_info;
	}

	public void setSec_info(String sec_info) {
		this.sec_info = sec_info;
	}
}
