// Stand-in for the AOSP time picker's RadialPickerLayout (com.android.datetimepicker), written
// for this app's callers: the clock that TimePickerDialog shows and hands to OnTimeSetListener,
// here the framework's TimePicker.
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {

	public RadialPickerLayout(Context context) {
		super(context);
	}
}
