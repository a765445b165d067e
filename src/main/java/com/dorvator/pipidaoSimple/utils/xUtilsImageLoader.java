/*
 * One shared loader that keeps the application context given to init and passes each display
 * request to Glide. init must run before display; until then the context is null.
 */
package com.dorvator.pipidaoSimple.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载器: shows the picture at an address in a view. The loading and caching are Glide's (the
 * cache that the settings screen clears).
 */
public class xUtilsImageLoader {
	private static xUtilsImageLoader instance = new xUtilsImageLoader();
	private Context context;

	public static xUtilsImageLoader getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, so the static instance holds no activity.
		this.context = context.getApplicationContext();
	}

	public void display(ImageView imageView, String url) {
		Glide.with(context).load(url).into(imageView);
	}
}
