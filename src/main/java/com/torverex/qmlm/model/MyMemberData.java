/*
 * Holds the MyMember list in result; getResult returns the stored reference or null.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class MyMemberData {
	private List<MyMember> result;

	public List<MyMember> getResult() {
		return result;
	}

	public void setResult(List<MyMember> result) {
		this.result = result;
	}
	
	

}
