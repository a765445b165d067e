// Stand-in for the xUtils 2 library's BitmapUtils (com.lidroid.xutils.BitmapUtils): image loading
// and cache clearing are handed on to Glide.
package com.lidroid.xutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public void display(ImageView container, String uri) {
		Glide.with(container.getContext()).load(uri).into(container);
	}

	public void clearCache() {
		clearMemoryCache();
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
