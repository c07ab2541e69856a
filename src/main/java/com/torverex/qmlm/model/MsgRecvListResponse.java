/*
 * A response extending BaseEntity whose data holds a MsgRecvListResult; getData() returns null
 * unless data has been set.
 */
package com.torverex.qmlm.model;

public class MsgRecvListResponse extends BaseEntity {
	MsgRecvListResult data;

	public MsgRecvListResult getData() {
		return data;
	}

	public void setData(MsgRecvListResult data) {
		this.data = data;
	}
	
}
