package com.torverex.qmlm.model;

import java.util.List;

/**
 * The address list (getAllAddressInfo), read with Gson and cached as city.json:
 * {code, message, data: [{code, name, city: [{code, name, provinceCode}]}]}.
 */
public class ProvinceResponse extends BaseEntity {
	List<Province> data;

	public List<Province> getData() {
		return data;
	}

	public static class Province {
		String code;
		String name;
		List<CityEntity> city;

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public List<CityEntity> getCity() {
			return city;
		}
	}
}
