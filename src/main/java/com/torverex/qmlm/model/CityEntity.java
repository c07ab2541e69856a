/*
 * A city's code and name, plus a provinceCode that links it to a province by code. All three are
 * text, null until set.
 */
package com.torverex.qmlm.model;

public class CityEntity {
	String code;
	String name;
	String provinceCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
}
