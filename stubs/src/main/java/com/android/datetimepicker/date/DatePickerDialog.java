// Stand-in for the AOSP date picker dialog (com.android.datetimepicker), written for this app's
// callers: a DialogFragment that shows the framework's date picker and hands the picked date to
// OnDateSetListener.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;

	private int year;

	private int month;

	private int day;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = monthOfYear;
		dialog.day = dayOfMonth;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				listener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
			}
		}, year, month, day);
	}
}
