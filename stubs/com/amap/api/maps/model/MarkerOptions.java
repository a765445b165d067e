// Stand-in for the AMap map SDK: what AMap.addMarker draws (position, title, snippet, icon).
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Markers here are never dragged. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/** Markers are drawn flat on the map here anyway. */
	public MarkerOptions setFlat(boolean flat) {
		return this;
	}

	public String getSnippet() {
		return snippet;
	}
}
