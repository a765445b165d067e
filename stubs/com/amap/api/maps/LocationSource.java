// Stand-in for the AMap map SDK: the app's supplier of positions for the map's my-location dot.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	/** The map calls this when its location layer is enabled; fixes go to the listener. */
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
