/*
 * Loads the cached province list with Gson in the constructor, fills the province wheel, fills the
 * city wheel for the first province and shows the first two wheels. Turning the province wheel
 * refills the city wheel through onValueChange, and 确定 reads both wheels in onOk. A missing or
 * unreadable file leaves the list empty; the wheels then show no names and city() reports no
 * cities.
 */
package com.torverex.qmlm.widget.wheel;

import android.content.Context;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.model.ProvinceResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Province and city wheels over the address list that the start screen caches in
 * filesDir/city.json (a ProvinceResponse). 确定 hands the province name and the city to the
 * listener.
 */
public class ChangeAddressDialog2 extends WheelDialog {
	private static final String TAG = "ChangeAddressDialog2";
	/**
	 * Starts as an empty list so the code below still works when the file cannot be read.
	 */
	List<ProvinceResponse.Province> provinces = new ArrayList<ProvinceResponse.Province>();
	private OnAddressCListener listener;

	public ChangeAddressDialog2(Context context) {
		super(context);
		try {
			FileReader reader = new FileReader(new File(context.getFilesDir(), "city.json"));
			try {
				ProvinceResponse response = new Gson().fromJson(reader, ProvinceResponse.class);
				if (response != null && response.getData() != null) {
					provinces = response.getData();
				}
			} finally {
				// Closing in finally releases the file even when parsing throws; errors from
				// opening or parsing both land in the catch.
				reader.close();
			}
		} catch (Exception e) {
			LogMgr.e(TAG, "城市信息读取失败：" + e.getMessage());
		}
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).getName();
		}
		setNames(0, names, 0);
		setCities(0);
		showWheels(0, 1);
	}

	List<CityEntity> cities() {
		// Cities of the province under the wheel; an empty province list or a province without
		// cities gives a new empty list, so callers never see null.
		List<CityEntity> cities = provinces.isEmpty() ? null : provinces.get(wheels[0].getValue()).getCity();
		return cities == null ? new ArrayList<CityEntity>() : cities;
	}

	void setCities(int index) {
		List<CityEntity> cities = cities();
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).getName();
		}
		// For an empty list setNames leaves the wheel on the single value 0 with no names.
		setNames(1, names, index);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == wheels[0]) {
			// The city wheel goes back to its first entry, since the old index may lie past the
			// end of the new list.
			setCities(0);
		}
	}

	/** The chosen city, or null when the list holds none. */
	CityEntity city() {
		List<CityEntity> cities = cities();
		if (cities.isEmpty()) {
			ToastMgr.showShort(getContext(), "暂无城市信息");
			return null;
		}
		// The index fits because the city wheel was filled from this same list.
		return cities.get(wheels[1].getValue());
	}

	@Override
	void onOk() {
		CityEntity city = city();
		if (city != null && listener != null) {
			listener.onClick(provinces.get(wheels[0].getValue()).getName(), city);
		}
	}

	public void setAddresskListener(OnAddressCListener listener) {
		this.listener = listener;
	}

	public interface OnAddressCListener {
		void onClick(String province, CityEntity city);
	}
}
