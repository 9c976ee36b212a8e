/*
 * Persists one saved location (latitude, longitude and address) in a private SharedPreferences
 * file. It reads that location back as a Location, or returns null when none is considered saved.
 */
package yodo.learnball.application;

import android.content.Context;
import android.content.SharedPreferences;

import yodo.learnball.model.Location;

public class LearnBallPreference {

	private static final String PREF_NAME = "learnBallPreference";
	private static final String PREF_LATITUDE = "learnBallLatitude";
	private static final String PREF_LONGITUDE = "learnBallLongitude";
	private static final String PREF_ADDRESS = "learnBallAddress";
	
	/**
	 * Cached on the first getInstance call and reused by every later call, whatever Context those
	 * later calls pass.
	 */
	private static SharedPreferences sSharedPref;
	
	private static SharedPreferences getInstance(Context ctx) {
		if (sSharedPref == null) {
			sSharedPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		return sSharedPref;
	}
	
	public static void saveLatLngPref(Context ctx, double lat, double lng, String address) {
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		// SharedPreferences has no double type, so coordinates are narrowed to float and keep only
		// about seven significant digits; for example, 116.3974123 is read back as roughly
		// 116.39741.
		editor.putFloat(PREF_LATITUDE, (float) lat);
		editor.putFloat(PREF_LONGITUDE, (float) lng);
		
		editor.putString(PREF_ADDRESS, address);
		editor.commit();
	}
	
	public static Location getLatLngPref(Context ctx) {
		SharedPreferences pref = getInstance(ctx);
		
		// A positive latitude is taken as a sign that a location was saved
		float lat = pref.getFloat(PREF_LATITUDE, 0);
		if(lat > 0) {
			Location location = new Location();
			location.setLatitude(pref.getFloat(PREF_LATITUDE, 0));
			location.setLongitude(pref.getFloat(PREF_LONGITUDE, 0));
			location.setAddress(pref.getString(PREF_ADDRESS, ""));
			
			return location;
		}
		
		return null;
	}
	
}
