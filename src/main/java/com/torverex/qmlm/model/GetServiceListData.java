/*
 * Holds the two parts of a service listing, league entries and ActivityList entries, each in its
 * own list.
 */
package com.torverex.qmlm.model;

import java.util.List;

//服务列表
public class GetServiceListData {

	/**
	 * The two lists are independent, and either may be null when it was never set.
	 */
	private List<LeagueList> league_list;
	private List<ActivityList> activity_list;

	public List<LeagueList> getLeague_list() {
		return league_list;
	}

	public void setLeague_list(List<LeagueList> league_list) {
		this.league_list = league_list;
	}

	public List<ActivityList> getActivity_list() {
		return activity_list;
	}

	public void setActivity_list(List<ActivityList> activity_list) {
		this.activity_list = activity_list;
	}

}
