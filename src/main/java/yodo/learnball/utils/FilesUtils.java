package yodo.learnball.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilesUtils {

	/** The file path of a picked image: a file Uri's own path, or the media store's DATA column. */
	public static String getPath(Context context, Uri uri) {
		// A file Uri needs no query. Every other scheme goes through the content resolver.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null. The finally block closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
