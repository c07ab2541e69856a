/*
 * Holds the UnionEntity list in result and returns the same stored reference, or null.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class UserAllianceData {
	List<UnionEntity> result;

	public List<UnionEntity> getResult() {
		return result;
	}

	public void setResult(List<UnionEntity> result) {
		this.result = result;
	}
	
}
