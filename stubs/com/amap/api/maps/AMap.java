// Stand-in for the AMap map SDK: the map object behind a MapView. It keeps the camera, markers,
// circles, listeners and the my-location layer; MapView draws them and turns taps into clicks.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	/** My-location type: the camera centres on the first fix after the layer is activated. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** Returns true when it handled the click; otherwise the map shows the info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** The whole info window, or null to ask getInfoContents. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	LatLng center = new LatLng(0, 0);
	float zoom = 10;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	OnMapLoadedListener loadedListener;
	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	OnInfoWindowClickListener infoWindowClickListener;
	InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean active;
	private boolean centreOnNextFix;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	MyLocationStyle myLocationStyle = new MyLocationStyle();
	Location myLocation;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			// Any other my-location type never moves the camera here, whereas the SDK's follow
			// types keep centring on each fix.
			if (centreOnNextFix && myLocationType == LOCATION_TYPE_LOCATE) {
				centreOnNextFix = false;
				center = new LatLng(location.getLatitude(), location.getLongitude());
			}
			view.invalidate();
		}
	};

	AMap(View view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		// The zoom is taken as given; the SDK clamps it to the map's minimum and maximum levels.
		center = update.target;
		zoom = update.zoom;
		view.invalidate();
	}

	/** The move is made at once, so the callback hears onFinish straight away. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, markers, view);
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle(options, circles, view);
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** true activates the LocationSource (again each time, as after the app's own deactivate). */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activate();
		} else {
			deactivate();
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		view.invalidate();
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** MapView.onResume: the layer, if enabled, asks its source for positions again. */
	void activate() {
		if (myLocationEnabled && locationSource != null) {
			active = true;
			centreOnNextFix = true;
			locationSource.activate(myLocationListener);
		}
	}

	/** MapView.onPause and onDestroy, and disabling the layer: the source stops. */
	void deactivate() {
		if (active) {
			active = false;
			locationSource.deactivate();
		}
	}
}
