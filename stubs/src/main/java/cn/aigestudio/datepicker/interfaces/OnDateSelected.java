// Stand-in for AigeStudio DatePicker's OnDateSelected, written for this app's callers: told the
// dates now selected ("yyyy-MM-dd") whenever a day is tapped.
package cn.aigestudio.datepicker.interfaces;

import java.util.List;

public interface OnDateSelected {
	void selected(List<String> date);
}
