package com.torverex.qmlm.widget.wheel;

import android.content.Context;
import android.view.View;

/**
 * Year dialog: ChangeBirthDialog with only the year wheel shown; the listener still gets the
 * month and day given to setDate.
 */
public class ChangeYearDialog extends ChangeBirthDialog {

	public ChangeYearDialog(Context context) {
		super(context);
		wheels[1].setVisibility(View.GONE);
		wheels[2].setVisibility(View.GONE);
	}
}
