/*
 * Holds a League list with two string flags, is_form and is_owner, and has no logic beyond its
 * accessors.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class LeagueData {

	/**
	 * Both flags are strings, so checks must compare text rather than boolean values.
	 */
	String is_form; // 是否已申请
	String is_owner; // 是否是创建者
	List<League> league_list;// 联赛列表

	public String getIs_form() {
		return is_form;
	}

	public void setIs_form(String is_form) {
		this.is_form = is_form;
	}

	public String getIs_owner() {
		return is_owner;
	}

	public void setIs_owner(String is_owner) {
		this.is_owner = is_owner;
	}

	public List<League> getLeague_list() {
		return league_list;
	}

	public void setLeague_list(List<League> league_list) {
		this.league_list = league_list;
	}
}
