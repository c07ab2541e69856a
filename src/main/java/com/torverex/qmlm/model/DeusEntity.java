package com.torverex.qmlm.model;

import java.io.Serializable;

/**
 * Serializable user summary: id, nick name, avatar, member_end_time and an is_color flag, all text
 * stored as set. is_color has no boolean helper here, unlike MsgEntity.isVip, so callers choose
 * which values count as on.
 */
public class DeusEntity implements Serializable {
	String user_id;
	String nick_name;
	String avatar;
	String member_end_time;
	String is_color;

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

	public String getMember_end_time() {
		return member_end_time;
	}

	public void setMember_end_time(String member_end_time) {
		this.member_end_time = member_end_time;
	}

	public String getIs_color() {
		return is_color;
	}

	public void setIs_color(String is_color) {
		this.is_color = is_color;
	}
}
