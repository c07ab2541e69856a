/*
 * Wraps one MemberPayDetailData as data on top of BaseEntity; toString prints only data, not any
 * inherited field.
 */
package com.torverex.qmlm.model;

public class MemBerPayDetailResponse extends BaseEntity {
	MemberPayDetailData data;

	public MemberPayDetailData getData() {
		return data;
	}

	public void setData(MemberPayDetailData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "MemBerPayDetailResponse [data=" + data + "]";
	}

	
	
}
