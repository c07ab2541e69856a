package com.torverex.qmlm.model;

import java.io.Serializable;

/**
 * Serializable form of text answers tied to one alliance by alliance_id: identity, contact
 * details, school and work, team and player preferences, and several free-text or choice answers.
 * Each field is a String stored exactly as set, with no validation, trimming or defaults, so an
 * unanswered question stays null. Each getter and setter touches one field and never depends on
 * another.
 */
public class ApplyFormEntity implements Serializable {
	/**
	 * The one key that links these answers to a target; every other field is the applicant's own
	 * text.
	 */
	String alliance_id;
	String realName;
	/**
	 * sex and birthday are free text. No format is checked, so a date string is kept exactly as
	 * typed.
	 */
	String sex;
	String birthday;
	String location;
	String homeTown;
	String phone;
	String weChat;
	String qq;
	String email;
	String school;
	String profession;
	String commpany;
	String likely;
	String years;
	String countryTeam;
	String club;
	String starPlayer;
	/**
	 * Any multiple choice in positions, helps or actions must be packed into one String by the
	 * caller; no splitting or joining happens here.
	 */
	String positions;
	String description;
	String league_num;
	String helps;
	String actions;
	/**
	 * other holds free text and otherChecked is a separate String. The text and its checked state
	 * are stored apart and can disagree, for example other set while otherChecked stays null.
	 */
	String other;
	String otherChecked;

	public String getAlliance_id() {
		return alliance_id;
	}

	public void setAlliance_id(String alliance_id) {
		this.alliance_id = alliance_id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHomeTown() {
		return homeTown;
	}

	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWeChat() {
		return weChat;
	}

	public void setWeChat(String weChat) {
		this.weChat = weChat;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getCommpany() {
		return commpany;
	}

	public void setCommpany(String commpany) {
		this.commpany = commpany;
	}

	public String getLikely() {
		return likely;
	}

	public void setLikely(String likely) {
		this.likely = likely;
	}

	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}

	public String getCountryTeam() {
		return countryTeam;
	}

	public void setCountryTeam(String countryTeam) {
		this.countryTeam = countryTeam;
	}

	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	public String getStarPlayer() {
		return starPlayer;
	}

	public void setStarPlayer(String starPlayer) {
		this.starPlayer = starPlayer;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLeague_num() {
		return league_num;
	}

	public void setLeague_num(String league_num) {
		this.league_num = league_num;
	}

	public String getHelps() {
		return helps;
	}

	public void setHelps(String helps) {
		this.helps = helps;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getOtherChecked() {
		return otherChecked;
	}

	public void setOtherChecked(String otherChecked) {
		this.otherChecked = otherChecked;
	}
}
