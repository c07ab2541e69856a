package com.torverex.qmlm.model;

/**
 * Result of a sign-in: user id and token, the phone, linked third-party account ids, nick name and
 * three status flags, all Strings stored as set. The flags hasFollowedUser, hasJoinAlliance and
 * is_regist have no boolean helpers, so callers decide which text counts as true.
 */
public class LoginEntity {
	String id;
	String token;
	String phone;
	/**
	 * wx_id and sina_token stay null unless set. Nothing here requires any one of phone, wx_id or
	 * sina_token to be present.
	 */
	String wx_id;
	String sina_token;
	String nick_name;
	String hasFollowedUser;
	String hasJoinAlliance;
	String is_regist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWx_id() {
		return wx_id;
	}

	public void setWx_id(String wx_id) {
		this.wx_id = wx_id;
	}

	public String getSina_token() {
		return sina_token;
	}

	public void setSina_token(String sina_token) {
		this.sina_token = sina_token;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHasFollowedUser() {
		return hasFollowedUser;
	}

	public void setHasFollowedUser(String hasFollowedUser) {
		this.hasFollowedUser = hasFollowedUser;
	}

	public String getHasJoinAlliance() {
		return hasJoinAlliance;
	}

	public void setHasJoinAlliance(String hasJoinAlliance) {
		this.hasJoinAlliance = hasJoinAlliance;
	}

	public String getIs_regist() {
		return is_regist;
	}

	public void setIs_regist(String is_regist) {
		this.is_regist = is_regist;
	}
}
