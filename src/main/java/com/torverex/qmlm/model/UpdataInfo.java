/*
 * Holds a version-check reply: an update flag, version, url and description, all as strings.
 * isUpdate is text, so it must be compared as a string, and each field is null until set.
 */
package com.torverex.qmlm.model;

/**
 * checkVersion data: isUpdate "true" when a newer version (url) exists.
 */
public class UpdataInfo {
	String isUpdate;
	String version;
	String url;
	String description;

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
