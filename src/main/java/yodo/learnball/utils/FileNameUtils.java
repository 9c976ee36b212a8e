/*
 * Builds random strings by joining getRandomChar results, each an uppercase letter, a lowercase
 * letter or a digit; the lower-case flag folds the letters once the string is complete.
 */
package yodo.learnball.utils;

public class FileNameUtils {

	public static String getRandomChar() {
		String sResult = "";
		// Rounding random*2 makes case 1 twice as likely as case 0 or case 2.
		switch ((int) Math.round(Math.random() * 2)) {
		case 0: // 产生0的时候
			sResult = String
					.valueOf((char) (int) Math.round(Math.random() * 25 + 65));
			break;
		case 1:
			sResult = String
					.valueOf((char) (int) Math.round(Math.random() * 25 + 97));
			break;
		case 2:
			sResult = String.valueOf(Math.round(Math.random() * 9));
			break;
		}
		return sResult;
	}

	public static String getRandomNumOrLowerCaseStr(int length) {
		boolean isLowerCase = true;
		return getRandomNumOrLetterStr(length, isLowerCase);
	}

	public static String getRandomNumOrLetterStr(int length, boolean isLowerCase) {
		String sRand = "";
		// A length of zero or less gives an empty string.
		for (int i = 0; i < length; i++) {
			sRand += getRandomChar();
		}
		if (isLowerCase == true) {
			sRand = sRand.toLowerCase();
		}
		return sRand;
	}

}
