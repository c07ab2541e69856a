/*
 * Response wrapper on BaseEntity whose data field carries a list of ServiceTab entries.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class AllserviceResponse extends BaseEntity {
	List<ServiceTab> data;

	public List<ServiceTab> getData() {
		return data;
	}

	public void setData(List<ServiceTab> data) {
		this.data = data;
	}
	
}
