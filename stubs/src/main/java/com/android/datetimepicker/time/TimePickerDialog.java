// Stand-in for the AOSP time picker dialog (com.android.datetimepicker), written for this app's
// callers: a DialogFragment showing a RadialPickerLayout; OK hands the picked hour and minute to
// OnTimeSetListener.
package com.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;

	private int hour;

	private int minute;

	private boolean is24HourMode;

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.listener = listener;
		dialog.hour = hourOfDay;
		dialog.minute = minute;
		dialog.is24HourMode = is24HourMode;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.setIs24HourView(is24HourMode);
		picker.setHour(hour);
		picker.setMinute(minute);
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onTimeSet(picker, picker.getHour(), picker.getMinute());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}
