/*
 * Zero-pads the month and day of hyphenated dates to two digits.
 */
package yodo.learnball.utils;

public class DateUtils {

	/** Two digits: 5 gives "05". */
	public static String getFormatString(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	/** "2015-3-5" gives "2015-03-05". */
	public static String formatDate(String date) {
		// Input needs at least three hyphen-separated parts with numeric month and day, or parsing
		// throws.
		String[] parts = date.split("-");
		return parts[0] + "-" + getFormatString(Integer.parseInt(parts[1].trim())) + "-"
				+ getFormatString(Integer.parseInt(parts[2].trim()));
	}
}
