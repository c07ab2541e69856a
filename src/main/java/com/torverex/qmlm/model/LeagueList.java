package com.torverex.qmlm.model;

/**
 * One league entry with id, name, icon, league_url, start and end times, place, sponsor,
 * organizer, league_mode and status, all plain Strings stored as set and null when absent. Nothing
 * here parses the times or status or checks that they agree. A caller deciding whether a league is
 * running must parse and compare them itself.
 */
public class LeagueList {
	String id;
	String league_name;
	String league_icon;
	String league_url;
	/**
	 * Raw time text, unlike LeagueInfo's _str fields. It must be parsed before any comparison, and
	 * unparsable text throws during the parse.
	 */
	String league_start_time;
	String league_end_time;
	String place;
	String sponsor;
	String organizer;
	String league_mode;
	String status;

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

	public String getLeague_icon() {
		return league_icon;
	}

	public void setLeague_icon(String league_icon) {
		this.league_icon = league_icon;
	}

	public String getLeague_url() {
		return league_url;
	}

	public void setLeague_url(String league_url) {
		this.league_url = league_url;
	}

	public String getLeague_start_time() {
		return league_start_time;
	}

	public void setLeague_start_time(String league_start_time) {
		this.league_start_time = league_start_time;
	}

	public String getLeague_end_time() {
		return league_end_time;
	}

	public void setLeague_end_time(String league_end_time) {
		this.league_end_time = league_end_time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getLeague_mode() {
		return league_mode;
	}

	public void setLeague_mode(String league_mode) {
		this.league_mode = league_mode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
