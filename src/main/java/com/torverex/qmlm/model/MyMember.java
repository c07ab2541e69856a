package com.torverex.qmlm.model;

import java.io.Serializable;

/**
 * Serializable membership row for one alliance: its id and name, an is_member flag,
 * member_end_time and a remind value, all text stored as set. is_member has no boolean helper
 * here, unlike MsgEntity.isVip, so callers decide which values mean a member.
 */
public class MyMember implements Serializable {
	String alliance_id;
	String name;
	String is_member;
	String member_end_time;
	String remind;

	public String getAlliance_id() {
		return alliance_id;
	}

	public void setAlliance_id(String alliance_id) {
		this.alliance_id = alliance_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIs_member() {
		return is_member;
	}

	public void setIs_member(String is_member) {
		this.is_member = is_member;
	}

	public String getMember_end_time() {
		return member_end_time;
	}

	public void setMember_end_time(String member_end_time) {
		this.member_end_time = member_end_time;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}
}
