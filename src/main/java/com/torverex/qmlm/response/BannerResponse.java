/*
 * Holds a list of BannerEntity items in data, which is null until set.
 */
package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BannerEntity;
import com.torverex.qmlm.model.BaseEntity;
import java.util.List;

public class BannerResponse extends BaseEntity {
	List<BannerEntity> data;

	public List<BannerEntity> getData() {
		return data;
	}

	public void setData(List<BannerEntity> data) {
		this.data = data;
	}
}
