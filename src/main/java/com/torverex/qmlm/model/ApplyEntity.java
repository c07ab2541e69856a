/*
 * Carries an application record as strings: the applying user id, the alliance id, extra text, the
 * time, the join method, and four approval and check states. It is Serializable with a fixed
 * version id, and every accessor is a plain get/set with no validation.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class ApplyEntity  implements Serializable{
	/**
	 * Changing this id makes previously serialized ApplyEntity objects fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 56L;
	String id;
	String apply_user_id;
	String alliance_id;
	String apply_extra;
	/**
	 * apply_time is a raw string, so no date parsing or time zone handling happens here.
	 */
	String apply_time;
	String join_method;
	/**
	 * approval_apply, approval_status, check_status and check_approval_status are independent
	 * strings, and no code here keeps them consistent with one another.
	 */
	String approval_apply;
	String approval_status;
	String check_status;
	String check_approval_status;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getApply_user_id() {
		return apply_user_id;
	}
	public void setApply_user_id(String apply_user_id) {
		this.apply_user_id = apply_user_id;
	}
	public String getAlliance_id() {
		return alliance_id;
	}
	public void setAlliance_id(String alliance_id) {
		this.alliance_id = alliance_id;
	}
	public String getApply_extra() {
		return apply_extra;
	}
	public void setApply_extra(String apply_extra) {
		this.apply_extra = apply_extra;
	}
	public String getApply_time() {
		return apply_time;
	}
	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}
	public String getJoin_method() {
		return join_method;
	}
	public void setJoin_method(String join_method) {
		this.join_method = join_method;
	}
	public String getApproval_apply() {
		return approval_apply;
	}
	public void setApproval_apply(String approval_apply) {
		this.approval_apply = approval_apply;
	}
	public String getApproval_status() {
		return approval_status;
	}
	public void setApproval_status(String approval_status) {
		this.approval_status = approval_status;
	}
	public String getCheck_status() {
		return check_status;
	}
	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}
	public String getCheck_approval_status() {
		return check_approval_status;
	}
	public void setCheck_approval_status(String check_approval_status) {
		this.check_approval_status = check_approval_status;
	}
	
	
	
	
}
