package com.torverex.qmlm.widget.wheel;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time picker shown as a dialog fragment: year, month, day wheels, plus hour and minute
 * for type 1. Built with Builder(FragmentManager).setListener(..).setInitialDate(..).setType(..).
 */
public class SlideDateTimePicker {
	private FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate = new Date();
	private int type;

	private SlideDateTimePicker(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void show() {
		PickerFragment fragment = new PickerFragment();
		fragment.picker = this;
		fragment.show(fragmentManager, "SlideDateTimePicker");
	}

	public static class PickerFragment extends DialogFragment {
		SlideDateTimePicker picker;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Recreated by the fragment manager (rotation, restore): the picker and its listener
			// are gone with the old screen, so the dialog closes instead of being built.
			if (picker == null) {
				setShowsDialog(false);
				dismissAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final SlideDateTimeListener listener = picker.listener;
			Calendar c = Calendar.getInstance();
			c.setTime(picker.initialDate);
			ChangeBirthDialog dialog = new ChangeBirthDialog(getActivity()) {
				@Override
				void onOk() {
					Date date = getDate().getTime();
					String text = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
					listener.onDateTimeSet(date);
					listener.onDateAndTimeSet(text.split("[- :]"));
					listener.onDateTimeSets(text);
				}
			};
			dialog.maxYear = c.get(Calendar.YEAR) + 10;
			dialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			if (picker.type == 1) {
				dialog.setRange(3, 0, 23, c.get(Calendar.HOUR_OF_DAY));
				dialog.setRange(4, 0, 59, c.get(Calendar.MINUTE));
				dialog.showWheels(3, 4);
			}
			return dialog;
		}
	}

	public static class Builder {
		private SlideDateTimePicker picker;

		public Builder(FragmentManager fragmentManager) {
			picker = new SlideDateTimePicker(fragmentManager);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			picker.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			picker.initialDate = initialDate;
			return this;
		}

		/** 1: date and time; otherwise the date alone. */
		public Builder setType(int type) {
			picker.type = type;
			return this;
		}

		public SlideDateTimePicker build() {
			return picker;
		}
	}
}
