/*
 * Pairs the fields inherited from BaseEntity with a data list of LikeEntity items, read and
 * replaced through the plain getter and setter.
 */
package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.LikeEntity;
import java.util.List;

public class LikeListResponse extends BaseEntity {
	List<LikeEntity> data;

	public List<LikeEntity> getData() {
		return data;
	}

	public void setData(List<LikeEntity> data) {
		this.data = data;
	}
}
