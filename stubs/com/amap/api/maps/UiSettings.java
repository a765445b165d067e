// Stand-in for the AMap map SDK: the map's own buttons. This map draws no buttons of its own, so
// the settings have nothing to turn on or off.
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
