/*
 * Serializable holder of a single link_id String, null until set.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class CreateOrderEntity implements Serializable {
	String link_id;

	public String getLink_id() {
		return link_id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}
}
