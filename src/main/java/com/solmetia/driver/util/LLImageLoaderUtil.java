/*
 * Sets up the shared ImageLoader singleton once, with stub, empty and error drawables and memory
 * plus disk caching as the defaults for every display.
 */
package com.solmetia.driver.util;

import android.content.Context;

import com.welrenia.android.car.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载器的全局配置，只初始化一次
 */
public class LLImageLoaderUtil {

	public static void init(Context context) {
		// Later calls return here, so any screen may call init without replacing the first
		// configuration.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// The application context keeps the singleton from holding an activity.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
}
