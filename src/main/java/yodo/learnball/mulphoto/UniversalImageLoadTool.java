/*
 * Reports whether the shared ImageLoader singleton has been initialised.
 */
package yodo.learnball.mulphoto;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoadTool {

	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
