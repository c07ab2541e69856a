package com.torverex.qmlm.widget.wheel;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Date dialog with year, month and day wheels; the day wheel follows the month's length.
 * 确定 hands the date to the listener as numbers without leading zeros ("1990", "6", "6").
 */
public class ChangeBirthDialog extends WheelDialog {
	private OnBirthListener listener;
	int maxYear = Calendar.getInstance().get(Calendar.YEAR);

	public ChangeBirthDialog(Context context) {
		super(context);
		showWheels(0, 1, 2);
		Calendar c = Calendar.getInstance();
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public void setDate(int year, int month, int day) {
		setRange(0, Math.min(1900, year), Math.max(maxYear, year), year);
		setRange(1, 1, 12, month);
		setDays(day);
	}

	private void setDays(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		setRange(2, 1, maxDay, Math.min(day, maxDay));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == wheels[0] || picker == wheels[1]) {
			setDays(wheels[2].getValue());
		}
	}

	/** The chosen date; the hour and minute wheels count where shown. */
	Calendar getDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(), wheels[3].getValue(),
				wheels[4].getValue());
		return c;
	}

	@Override
	void onOk() {
		if (listener != null) {
			listener.onClick(String.valueOf(wheels[0].getValue()), String.valueOf(wheels[1].getValue()),
					String.valueOf(wheels[2].getValue()));
		}
	}

	public void setBirthdayListener(OnBirthListener listener) {
		this.listener = listener;
	}

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}
}
