/*
 * Holds one union member row: user id, nickname, avatar, level, member and follow flags, union id
 * and a VIP string. isVip() converts that string into a boolean.
 */
package com.torverex.qmlm.model;

import android.text.TextUtils;

public class UnionMember {
	String user_id;
	String nick_name;
	String avatar;
	String level;
	String is_member;
	String hasFollowed;
	String alliance_id;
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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIs_member() {
		return is_member;
	}

	public void setIs_member(String is_member) {
		this.is_member = is_member;
	}

	public String getHasFollowed() {
		return hasFollowed;
	}

	public void setHasFollowed(String hasFollowed) {
		this.hasFollowed = hasFollowed;
	}

	public String getAlliance_id() {
		return alliance_id;
	}

	public void setAlliance_id(String alliance_id) {
		this.alliance_id = alliance_id;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	/**
	 * Returns true only when isVip is non-null, non-empty and not exactly "0". So "1" gives true
	 * and "" or null gives false, while " 0" or "false" also give true, because any other text
	 * counts as VIP.
	 */
	public boolean isVip() {
		return !TextUtils.isEmpty(isVip) && !"0".equals(isVip);
	}
}
