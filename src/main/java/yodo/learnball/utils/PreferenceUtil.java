/*
 * Wraps the app-private "learnball" SharedPreferences file; each getInstance call builds a new
 * wrapper over the application context, so instances share the stored data but no other state.
 * Absent strings read back as an empty string, and every write commits synchronously.
 */
package yodo.learnball.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's saved login and "my circle" place. */
public class PreferenceUtil {

	private static final String PREF_NAME = "learnball";
	private static final String USER_NAME = "userName";
	private static final String PASSWORD = "password";
	private static final String USER_ID = "userid";
	private static final String CIRCLE_ADDRESS = "myCircleLocationAddress";
	private static final String CIRCLE_LAT = "myCircleLocationLat";
	private static final String CIRCLE_LNG = "myCircleLocationLng";

	private SharedPreferences mPref;

	private PreferenceUtil(Context context) {
		// Using the application context keeps no Activity referenced; the same file name and mode
		// give every instance the same store.
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	private String get(String key) {
		// Missing keys read as "", so callers test for emptiness rather than null.
		return mPref.getString(key, "");
	}

	private void put(String key, String value) {
		// commit writes to disk before returning; its boolean result is not checked.
		mPref.edit().putString(key, value).commit();
	}

	public String getUserName() {
		return get(USER_NAME);
	}

	public void setUserName(String userName) {
		put(USER_NAME, userName);
	}

	public String getPassword() {
		return get(PASSWORD);
	}

	public void setPassword(String password) {
		put(PASSWORD, password);
	}

	/**
	 * Stored as an int under "userid", unlike the string-valued keys, so it must be read with
	 * getInt on the same file.
	 */
	public void setUserid(int userid) {
		mPref.edit().putInt(USER_ID, userid).commit();
	}

	public String getMyCircleLocationAddress() {
		return get(CIRCLE_ADDRESS);
	}

	public void setMyCircleLocationAddress(String address) {
		put(CIRCLE_ADDRESS, address);
	}

	/**
	 * Coordinates are kept as strings; callers parse them.
	 */
	public String getMyCircleLocationLat() {
		return get(CIRCLE_LAT);
	}

	public void setMyCircleLocationLat(String lat) {
		put(CIRCLE_LAT, lat);
	}

	public String getMyCircleLocationLng() {
		return get(CIRCLE_LNG);
	}

	public void setMyCircleLocationLng(String lng) {
		put(CIRCLE_LNG, lng);
	}
}
