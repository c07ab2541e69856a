/*
 * Serializable description of one banner: an image, a display name, and a type and content kept as
 * separate Strings. Nothing here links the type to the content, and each value is null until set.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class BannerEntity implements Serializable {
	String banner_img;
	String banner_name;
	String banner_type;
	String banner_content;

	public String getBanner_img() {
		return banner_img;
	}

	public void setBanner_img(String banner_img) {
		this.banner_img = banner_img;
	}

	public String getBanner_name() {
		return banner_name;
	}

	public void setBanner_name(String banner_name) {
		this.banner_name = banner_name;
	}

	public String getBanner_type() {
		return banner_type;
	}

	public void setBanner_type(String banner_type) {
		this.banner_type = banner_type;
	}

	public String getBanner_content() {
		return banner_content;
	}

	public void setBanner_content(String banner_content) {
		this.banner_content = banner_content;
	}
}
