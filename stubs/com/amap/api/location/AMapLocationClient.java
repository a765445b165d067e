// Stand-in for the AMap location SDK: the location client. It hands on to Android's LocationManager
// GPS provider and reports, on the main looper, the last known fix and each new one (only the
// first with setOnceLocation(true)); with no fix at the start it reports one failure.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final LocationListener gps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(new AMapLocation(location, 0, "success"));
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		stopLocation();
		// Only the GPS provider is asked; the SDK also locates by network.
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		final AMapLocation first = last != null ? new AMapLocation(last, 0, "success")
				: new AMapLocation(new Location(LocationManager.GPS_PROVIDER), 1, "no GPS fix available");
		handler.post(new Runnable() {
			@Override
			public void run() {
				report(first);
			}
		});
		// Once-only mode reports just the last fix or a failure, with no new request; the SDK
		// makes a fresh attempt.
		if (!option.onceLocation) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, gps,
					Looper.getMainLooper());
		}
	}

	private void report(AMapLocation location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
		manager.removeUpdates(gps);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
