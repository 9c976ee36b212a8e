package yodo.learnball.utils;

import android.os.Environment;

public class FileManagerUtils {

	/** The folder of that name on the external storage, without a trailing "/". */
	public static String getAppPath(String name) {
		// Example: "learnball" gives the storage root followed by "/learnball".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
	}
}
