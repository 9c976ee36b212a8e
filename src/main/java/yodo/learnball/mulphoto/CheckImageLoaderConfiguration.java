/*
 * Sets up the Universal Image Loader singleton on demand. When
 * UniversalImageLoadTool.checkImageLoader() returns false, it builds a configuration and passes it
 * to init on the shared ImageLoader instance; otherwise the call does nothing.
 */
package yodo.learnball.mulphoto;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
	
	/**
	 * Maximum age for files in the disc cache; 1296000 seconds is 15 days (1296000 / 86400).
	 */
	private static final long discCacheLimitTime=1296000L;

	public static void checkImageLoaderConfiguration(Context context){
		if(!UniversalImageLoadTool.checkImageLoader()){
			// LIFO makes the most recently queued load run first, and cached file names are MD5
			// hashes of the image URI.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context),new Md5FileNameGenerator(),discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
	}
}
