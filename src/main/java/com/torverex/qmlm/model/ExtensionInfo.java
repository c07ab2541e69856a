/*
 * Groups three lists of ExtensionBean, for alliances, activities and leagues, and all three share
 * the same entry type.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class ExtensionInfo {
	
	/**
	 * Each list stays null until it is set, so check for null before iterating.
	 */
	List<ExtensionBean> allianceList;
	List<ExtensionBean> activityList;
	List<ExtensionBean> leagueList;
	
	public List<ExtensionBean> getAllianceList() {
		return allianceList;
	}

	public void setAllianceList(List<ExtensionBean> allianceList) {
		this.allianceList = allianceList;
	}

	public List<ExtensionBean> getLeagueList() {
		return leagueList;
	}

	public void setLeagueList(List<ExtensionBean> leagueList) {
		this.leagueList = leagueList;
	}

	public List<ExtensionBean> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<ExtensionBean> activityList) {
		this.activityList = activityList;
	}

	/**
	 * Each list prints through List.toString, which calls ExtensionBean.toString for each entry; a
	 * null list prints as null.
	 */
	@Override
	public String toString() {
		return "ExtensionInfo{" +
				"allianceList=" + allianceList +
				", activityList=" + activityList +
				", leagueList=" + leagueList +
				'}';
	}
}
