/*
 * Wraps a single link_url string, which is null until set.
 */
package com.torverex.qmlm.model;

public class Pics{
	String link_url;

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	
}
