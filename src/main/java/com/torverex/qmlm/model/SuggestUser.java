/*
 * Holds a suggested user's id, nickname, avatar, tag and VIP flag. The VIP flag is the raw isVip
 * string, and unlike User no boolean helper interprets it, so "0", empty and null must be handled
 * wherever it is read.
 */
package com.torverex.qmlm.model;

public class SuggestUser {
	String user_id;
	String nick_name;
	String avatar;
	String tag;
	String isVip;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}
}
