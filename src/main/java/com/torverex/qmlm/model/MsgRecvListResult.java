/*
 * Holds the MsgEntity list under result; the getter returns the stored reference, or null if none
 * was set.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class MsgRecvListResult {
	List<MsgEntity> result;

	public List<MsgEntity> getResult() {
		return result;
	}

	public void setResult(List<MsgEntity> result) {
		this.result = result;
	}
	
}
