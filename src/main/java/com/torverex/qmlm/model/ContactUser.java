/*
 * One contact with a nick name, an avatar and a list of phone numbers. getPhones returns the
 * stored list itself, so edits made by a caller change this object.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class ContactUser {
	String nick_name;
	String avatar;
	List<String> phones;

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

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}
}
