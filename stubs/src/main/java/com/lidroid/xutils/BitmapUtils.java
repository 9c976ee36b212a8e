// Stand-in for xUtils' BitmapUtils, written for this app's callers (and SimpleDraweeView's
// stand-in): hands the loading and caching of an image URI into an ImageView on to Universal
// Image Loader, setting it up with its defaults when the app has not.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {

	private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).resetViewBeforeLoading(true);

	public BitmapUtils(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void configDefaultLoadingImage(int resId) {
		options.showImageOnLoading(resId);
	}

	public void display(ImageView view, String uri) {
		ImageLoader.getInstance().displayImage(uri, view, options.build());
	}
}
