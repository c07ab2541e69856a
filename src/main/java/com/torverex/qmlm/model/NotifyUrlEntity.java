/*
 * A serializable pair of notify URL strings, aliNotifyUrl and wxNotifyUrl, each with a getter and
 * setter.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class NotifyUrlEntity implements Serializable{

	/**
	 * Keep this fixed, because changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 56L;

	private String aliNotifyUrl;

	private String wxNotifyUrl;

	public String getAliNotifyUrl() {
		return aliNotifyUrl;
	}

	public void setAliNotifyUrl(String aliNotifyUrl) {
		this.aliNotifyUrl = aliNotifyUrl;
	}

	public String getWxNotifyUrl() {
		return wxNotifyUrl;
	}

	public void setWxNotifyUrl(String wxNotifyUrl) {
		this.wxNotifyUrl = wxNotifyUrl;
	}


	
}
