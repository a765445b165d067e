// Stand-in for the xUtils 2 library's BitmapUtils (com.lidroid.xutils.BitmapUtils): cache clearing
// is handed on to Glide, which loads the app's images (xUtilsImageLoader).
package com.lidroid.xutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public void clearCache() {
		clearMemoryCache();
		// Disk clearing runs on this thread, not in the background as in xUtils.
		clearDiskCache(null);
	}

	/** Glide keeps a single disk cache, so it is cleared whole; call off the main thread. */
	public void clearDiskCache(String uri) {
		Glide.get(context).clearDiskCache();
	}

	/** Glide clears its memory cache only on the main thread. */
	public void clearMemoryCache() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Glide.get(context).clearMemory();
			}
		});
	}
}
