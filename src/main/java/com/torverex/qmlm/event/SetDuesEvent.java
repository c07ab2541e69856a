/*
 * Carries dues settings between screens over the event bus: a result flag, yearly and half-year
 * dues, their student variants, the student benefit and a description. There are only plain
 * getters and setters with no checks, so any field left unset reads as null.
 */
package com.torverex.qmlm.event;

/**
 * Dues set on the dues screens (result "1" = set), for the union settings to save.
 */
public class SetDuesEvent {
	/**
	 * Every field is a String, so nothing is parsed here; a receiver that needs numbers must parse
	 * them itself and handle null or malformed values.
	 */
	String result;
	String year_dues;
	String half_dues;
	String student_benefit;
	String student_year_dues;
	String student_half_dues;
	String des;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getYear_dues() {
		return year_dues;
	}

	public void setYear_dues(String year_dues) {
		this.year_dues = year_dues;
	}

	public String getHalf_dues() {
		return half_dues;
	}

	public void setHalf_dues(String half_dues) {
		this.half_dues = half_dues;
	}

	public String getStudent_benefit() {
		return student_benefit;
	}

	public void setStudent_benefit(String student_benefit) {
		this.student_benefit = student_benefit;
	}

	public String getStudent_year_dues() {
		return student_year_dues;
	}

	public void setStudent_year_dues(String student_year_dues) {
		this.student_year_dues = student_year_dues;
	}

	public String getStudent_half_dues() {
		return student_half_dues;
	}

	public void setStudent_half_dues(String student_half_dues) {
		this.student_half_dues = student_half_dues;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
