/*
 * Response wrapper on BaseEntity whose data holds one ExtensionInfo with its three lists.
 */
package com.torverex.qmlm.model;

public class ExtensionInfoResponse extends BaseEntity {
	
	ExtensionInfo data;
	
	public ExtensionInfo getData() {
		return data;
	}

	public void setData(ExtensionInfo data) {
		this.data = data;
	}
}
