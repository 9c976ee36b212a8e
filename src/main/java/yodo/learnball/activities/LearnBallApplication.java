/*
 * Process-wide state held in static fields: the login flag, the current address and coordinates,
 * update flags, and lists of live activities. Every screen shares this state through static
 * getters, setters and the public lists. On start it runs the image loader configuration once for
 * the process.
 */
package yodo.learnball.activities;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import yodo.learnball.model.CategoryModel;
import yodo.learnball.mulphoto.CheckImageLoaderConfiguration;

public class LearnBallApplication extends Application {

	/**
	 * Starts empty and is a public, mutable static list, so any screen may read or change its
	 * contents.
	 */
	public static List<CategoryModel> mCategoryList = new ArrayList<CategoryModel>();
	/** Screens of the login and register flow. */
	public static final List<Activity> activityS = new ArrayList<Activity>();
	/** The open screens: every BaseActivity joins it when created and leaves it when destroyed. */
	public static final List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Statics last only as long as the process, so these values return to their defaults (false,
	 * null, 0.0) when the process is recreated.
	 */
	private static boolean isLogin = false;
	private static String address;
	/**
	 * Latitude and longitude in degrees, read back through getAll_lat and getAll_lng. Both are 0.0
	 * until set.
	 */
	private static double lat;
	private static double lng;
	private static boolean isNeedUpdateAddress = false;
	private static boolean isNeedUpdateUserInfo = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity's onCreate, so this configuration step
		// comes before every screen.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setIsLogin(boolean login) {
		isLogin = login;
	}

	public static String getAddress() {
		return address;
	}

	public static void setAddress(String addr) {
		address = addr;
	}

	public static void setLat(double latitude) {
		lat = latitude;
	}

	public static void setLng(double longitude) {
		lng = longitude;
	}

	public static double getAll_lat() {
		return lat;
	}

	public static double getAll_lng() {
		return lng;
	}

	public static boolean isNeedUpdateAddress() {
		return isNeedUpdateAddress;
	}

	public static void setIsNeedUpdateAddress(boolean need) {
		isNeedUpdateAddress = need;
	}

	public static void setIsNeedUpdateUserInfo(boolean need) {
		isNeedUpdateUserInfo = need;
	}
}
