/*
 * Holds one tab's type and display name as strings, with no checking of either.
 */
package com.torverex.qmlm.model;

public class ServiceTab {
	String type;
	String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
