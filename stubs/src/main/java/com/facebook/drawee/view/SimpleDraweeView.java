// Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee), written for this app's callers:
// an ImageView whose setImageURI(Uri) loads the image (http or file) through BitmapUtils, that is
// Universal Image Loader.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class SimpleDraweeView extends ImageView {

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageURI(Uri uri) {
		new BitmapUtils(getContext()).display(this, uri == null ? null : uri.toString());
	}
}
