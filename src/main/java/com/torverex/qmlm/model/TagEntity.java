/*
 * A tag id and name pair, Serializable so that tag lists can be serialized along with User and
 * UnionEntity.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class TagEntity implements Serializable {
	String tag_id;
	String name;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
