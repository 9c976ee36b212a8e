// Stand-in for Umeng's update agent (com.umeng.update), written for this app's callers: there is
// no update service to ask, so an update check only writes to the log that none was found.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update for " + context.getPackageName());
	}
}
