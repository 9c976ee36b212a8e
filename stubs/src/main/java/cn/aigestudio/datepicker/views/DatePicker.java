// Stand-in for AigeStudio's DatePicker (cn.aigestudio.datepicker), written for this app's
// callers: a month of days, built in code, with buttons for the previous and next month; tapping
// a day selects or unselects it and hands the selected dates to OnDateSelected.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.interfaces.OnDateSelected;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatePicker extends LinearLayout {

	private final Calendar month = Calendar.getInstance();

	private final List<String> selected = new ArrayList<String>();

	private final TextView title;

	private final TextView[] days = new TextView[42];

	private OnDateSelected onDateSelected;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The picker opens on the current month and changes month only through the two arrow
		// cells, where AigeStudio's picker turns months by swiping.
		month.set(Calendar.DAY_OF_MONTH, 1);
		LinearLayout bar = row();
		bar.addView(cell("<", -1));
		title = cell("", 0);
		((LayoutParams) title.getLayoutParams()).weight = 5;
		bar.addView(title);
		bar.addView(cell(">", 1));
		LinearLayout week = row();
		for (String name : "日一二三四五六".split("")) {
			week.addView(cell(name, 0));
		}
		for (int i = 0; i < days.length; i++) {
			if (i % 7 == 0) {
				week = row();
			}
			days[i] = cell("", 0);
			week.addView(days[i]);
			days[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String date = (String) v.getTag();
					if (!selected.remove(date)) {
						selected.add(date);
					}
					showMonth();
					if (onDateSelected != null) {
						onDateSelected.selected(new ArrayList<String>(selected));
					}
				}
			});
		}
		showMonth();
	}

	public void setOnDateSelected(OnDateSelected onDateSelected) {
		this.onDateSelected = onDateSelected;
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(String text, final int monthStep) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 16, 0, 16);
		cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (monthStep != 0) {
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					month.add(Calendar.MONTH, monthStep);
					showMonth();
				}
			});
		}
		return cell;
	}

	private void showMonth() {
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		int first = month.get(Calendar.DAY_OF_WEEK) - 1;
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.length; i++) {
			int day = i - first + 1;
			boolean inMonth = day >= 1 && day <= count;
			String date = String.format(Locale.US, "%04d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
			days[i].setText(inMonth ? String.valueOf(day) : "");
			days[i].setTag(date);
			days[i].setEnabled(inMonth);
			days[i].setBackgroundColor(inMonth && selected.contains(date) ? 0xff33bbee : Color.TRANSPARENT);
		}
	}
}
