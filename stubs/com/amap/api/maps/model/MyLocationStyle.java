// Stand-in for the AMap map SDK: how the my-location dot and its accuracy circle are drawn.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public BitmapDescriptor icon;
	public int fillColor = 0x301a73e8;
	public int strokeColor = 0xff1a73e8;
	public float strokeWidth = 1f;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
