/*
 * Groups tags under one logo: a logo string and its sub-tag list, both null until set.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class UserTagEntity {
	String logo;
	List<TagEntity> subTagList;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public List<TagEntity> getSubTagList() {
		return subTagList;
	}

	public void setSubTagList(List<TagEntity> subTagList) {
		this.subTagList = subTagList;
	}
}
