package com.torverex.qmlm.model;

/**
 * Display fields of one league: name, icon, and start and end times in _str fields. Unlike
 * LeagueList's raw league_start_time values, the _str fields are kept as given and are not derived
 * from any other field.
 */
public class LeagueInfo {
	String league_name;
	String league_icon;
	String league_start_time_str;
	String league_end_time_str;

	public String getLeague_name() {
		return league_name;
	}

	public void setLeague_name(String league_name) {
		this.league_name = league_name;
	}

	public String getLeague_icon() {
		return league_icon;
	}

	public void setLeague_icon(String league_icon) {
		this.league_icon = league_icon;
	}

	public String getLeague_start_time_str() {
		return league_start_time_str;
	}

	public void setLeague_start_time_str(String league_start_time_str) {
		this.league_start_time_str = league_start_time_str;
	}

	public String getLeague_end_time_str() {
		return league_end_time_str;
	}

	public void setLeague_end_time_str(String league_end_time_str) {
		this.league_end_time_str = league_end_time_str;
	}
}
