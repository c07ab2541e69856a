/*
 * Holds a list of dues entries in result, together with paid and unpaid counts kept as strings. It
 * is Serializable with its own fixed version id.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;
import java.util.List;

public class DuesListData implements Serializable {
	private static final long serialVersionUID = 65L;
	/**
	 * The counts are stored as given and are not computed from result.
	 */
	String pay_count;
	String notpay_count;
	List<DeusEntity> result;

	public String getPay_count() {
		return pay_count;
	}

	public void setPay_count(String pay_count) {
		this.pay_count = pay_count;
	}

	public String getNotpay_count() {
		return notpay_count;
	}

	public void setNotpay_count(String notpay_count) {
		this.notpay_count = notpay_count;
	}

	public List<DeusEntity> getResult() {
		return result;
	}

	public void setResult(List<DeusEntity> result) {
		this.result = result;
	}

}
