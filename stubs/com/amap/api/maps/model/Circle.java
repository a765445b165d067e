// Stand-in for the AMap map SDK: a circle on a MapView, as AMap.addCircle returns it.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Circle {
	private final CircleOptions options;
	private final List<CircleOptions> circles;
	private final View map;

	/** Made by AMap.addCircle: circles is the map's list, which the options join. */
	public Circle(CircleOptions options, List<CircleOptions> circles, View map) {
		this.options = options;
		this.circles = circles;
		this.map = map;
		circles.add(options);
		map.invalidate();
	}

	public void remove() {
		circles.remove(options);
		map.invalidate();
	}
}
