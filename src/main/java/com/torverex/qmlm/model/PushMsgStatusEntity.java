/*
 * Holds five rc_ status strings, the same names WeChatUser carries, each with a getter and setter
 * and no conversion.
 */
package com.torverex.qmlm.model;

public class PushMsgStatusEntity {
	/**
	 * Values stay raw text and nothing here reads them as on or off, so callers must agree on the
	 * strings they compare against.
	 */
	String rc_system;
	String rc_comment;
	String rc_fans;
	String rc_change_activity;
	String rc_activity;
	
	public String getRc_system() {
		return rc_system;
	}
	public void setRc_system(String rc_system) {
		this.rc_system = rc_system;
	}
	public String getRc_fans() {
		return rc_fans;
	}
	public void setRc_fans(String rc_fans) {
		this.rc_fans = rc_fans;
	}
	public String getRc_change_activity() {
		return rc_change_activity;
	}
	public void setRc_change_activity(String rc_change_activity) {
		this.rc_change_activity = rc_change_activity;
	}
	public String getRc_activity() {
		return rc_activity;
	}
	public void setRc_activity(String rc_activity) {
		this.rc_activity = rc_activity;
	}
	public String getRc_comment() {
		return rc_comment;
	}
	public void setRc_comment(String rc_comment) {
		this.rc_comment = rc_comment;
	}
	
	
	
}
