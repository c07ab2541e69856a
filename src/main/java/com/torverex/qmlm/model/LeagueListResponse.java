/*
 * Response wrapper on BaseEntity whose data holds one LeagueData.
 */
package com.torverex.qmlm.model;

public class LeagueListResponse extends BaseEntity {
	LeagueData data;

	public LeagueData getData() {
		return data;
	}

	public void setData(LeagueData data) {
		this.data = data;
	}

}
