// Stand-in for the AMap map SDK: a circle (centre, radius in metres, colours) that AMap.addCircle draws.
package com.amap.api.maps.model;

public class CircleOptions {
	public LatLng center;
	public double radius;
	public int fillColor;
	public int strokeColor = 0xff000000;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
}
