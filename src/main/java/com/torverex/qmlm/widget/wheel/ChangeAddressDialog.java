/*
 * Reuses the parent's loaded province list and wheels but overrides onOk so the listener receives
 * the city's name rather than the CityEntity. setAddress moves both wheels to the first names that
 * begin with the given texts.
 */
package com.torverex.qmlm.widget.wheel;

import android.content.Context;

import com.torverex.qmlm.model.CityEntity;

import java.util.List;

/**
 * The province and city dialog of ChangeAddressDialog2 handing back names only; setAddress
 * preselects a province and city by name ("北京" also finds "北京市").
 */
public class ChangeAddressDialog extends ChangeAddressDialog2 {
	private OnAddressCListener listener;

	public ChangeAddressDialog(Context context) {
		super(context);
	}

	public void setAddress(String province, String city) {
		for (int i = 0; i < provinces.size(); i++) {
			String name = provinces.get(i).getName();
			// Prefix match, first hit wins; when no province matches, the wheels stay as they
			// were. setCities is called directly because NumberPicker.setValue does not fire
			// onValueChange, and it must follow setValue because cities() reads the province
			// wheel.
			if (name != null && name.startsWith(province)) {
				wheels[0].setValue(i);
				setCities(0);
				List<CityEntity> cities = cities();
				for (int j = 0; j < cities.size(); j++) {
					name = cities.get(j).getName();
					if (name != null && name.startsWith(city)) {
						wheels[1].setValue(j);
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	void onOk() {
		CityEntity city = city();
		// city() returns null and shows a toast when the province has no cities; the listener is
		// then skipped while the dialog still closes.
		if (city != null && listener != null) {
			listener.onClick(provinces.get(wheels[0].getValue()).getName(), city.getName());
		}
	}

	public void setAddresskListener(OnAddressCListener listener) {
		this.listener = listener;
	}

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}
}
