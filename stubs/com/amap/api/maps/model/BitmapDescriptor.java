// Stand-in for the AMap map SDK: an icon, either a bitmap or a drawable resource MapView decodes.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	/** The icon's bitmap; a resource is decoded (once) with the given resources. */
	public Bitmap getBitmap(android.content.res.Resources res) {
		if (bitmap == null) {
			bitmap = android.graphics.BitmapFactory.decodeResource(res, resId);
		}
		return bitmap;
	}
}
