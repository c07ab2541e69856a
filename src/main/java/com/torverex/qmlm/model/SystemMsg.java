/*
 * Holds a system message: its name, check status and two nested entities, formInfo and
 * descrip_arr. Because it is Serializable, ApplyFormEntity and ApplyEntity must also be
 * serializable whenever those fields are non-null, or writing an instance fails.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

public class SystemMsg implements Serializable {
	String name;
	String check_status;
	ApplyFormEntity formInfo;
	ApplyEntity descrip_arr;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

	public ApplyFormEntity getFormInfo() {
		return formInfo;
	}

	public void setFormInfo(ApplyFormEntity formInfo) {
		this.formInfo = formInfo;
	}

	public ApplyEntity getDescrip_arr() {
		return descrip_arr;
	}

	public void setDescrip_arr(ApplyEntity descrip_arr) {
		this.descrip_arr = descrip_arr;
	}
}
