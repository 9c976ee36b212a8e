package yodo.learnball.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bimp {

	private static final int MAX_SIZE = 1000;

	/** The image at that path, scaled down by powers of two until both sides are at most 1000 px. */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 3000x2000 gives sample 4, which decodes to 750x500. With integer division, 1999
		// px at sample 2 counts as 999.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
