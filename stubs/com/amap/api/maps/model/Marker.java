// Stand-in for the AMap map SDK: a marker on a MapView; at most one marker's info window is shown.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Marker {
	private LatLng position;
	private final String title;
	private final String snippet;
	public final BitmapDescriptor icon;
	private final List<Marker> markers;
	private final View map;
	private boolean infoShown;

	/** Made by AMap.addMarker: markers is the map's list, which this joins. */
	public Marker(MarkerOptions options, List<Marker> markers, View map) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		this.markers = markers;
		this.map = map;
		markers.add(this);
		map.invalidate();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.invalidate();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		for (Marker m : markers) {
			m.infoShown = m == this;
		}
		map.invalidate();
	}

	public void hideInfoWindow() {
		infoShown = false;
		map.invalidate();
	}

	public boolean isInfoWindowShown() {
		return infoShown;
	}

	public void remove() {
		markers.remove(this);
		map.invalidate();
	}
}
