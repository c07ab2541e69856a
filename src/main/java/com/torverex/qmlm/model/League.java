package com.torverex.qmlm.model;

/**
 * A lighter league reference than LeagueList: an id and a league_name, both text and null until
 * set.
 */
public class League {
	String id;
	String league_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLeague_name() {
		return league_name;
	}

	public void setLeague_name(String league_name) {
		this.league_name = league_name;
	}
}
