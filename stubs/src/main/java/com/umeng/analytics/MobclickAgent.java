// Stand-in for Umeng's analytics agent (com.umeng.analytics), written for this app's callers:
// writes each page's resume and pause to the log instead of reporting it to Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "pause " + context.getClass().getName());
	}
}
