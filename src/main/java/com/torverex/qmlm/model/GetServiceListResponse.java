package com.torverex.qmlm.model;

import java.util.List;

/**
 * A reply whose data is a list of ServiceList, with code and message inherited from BaseEntity.
 */
public class GetServiceListResponse extends BaseEntity {
	List<ServiceList> data;

	public List<ServiceList> getData() {
		return data;
	}

	public void setData(List<ServiceList> data) {
		this.data = data;
	}
}
