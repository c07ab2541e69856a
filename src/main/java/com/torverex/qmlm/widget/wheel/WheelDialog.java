package com.torverex.qmlm.widget.wheel;

import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.torverex.qmlm.R;

/**
 * The dialogs of this package: up to five wheels (hidden until a subclass shows them) under a
 * 取消/确定 row. 确定 calls onOk; both buttons close the dialog.
 */
abstract class WheelDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {
	final NumberPicker[] wheels = new NumberPicker[5];

	WheelDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.w_dialog_wheel);
		int[] ids = {R.id.np_1, R.id.np_2, R.id.np_3, R.id.np_4, R.id.np_5};
		for (int i = 0; i < ids.length; i++) {
			wheels[i] = (NumberPicker) findViewById(ids[i]);
			wheels[i].setOnValueChangedListener(this);
			wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	void showWheels(int... indexes) {
		for (int i : indexes) {
			wheels[i].setVisibility(View.VISIBLE);
		}
	}

	/** Wheel i shows the numbers min to max and stands at value. */
	void setRange(int i, int min, int max, int value) {
		NumberPicker np = wheels[i];
		np.setDisplayedValues(null);
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setValue(value);
	}

	/** Wheel i shows the names and stands at index. */
	void setNames(int i, String[] names, int index) {
		NumberPicker np = wheels[i];
		np.setDisplayedValues(null);
		np.setMinValue(0);
		np.setMaxValue(Math.max(names.length - 1, 0));
		if (names.length > 0) {
			np.setDisplayedValues(names);
		}
		np.setValue(index);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			onOk();
		}
		dismiss();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}

	abstract void onOk();
}
