// Stand-in for the AMap location SDK: how AMapLocationClient locates (once, or every interval).
package com.amap.api.location;

public class AMapLocationClientOption {
	/** Here every mode asks the device's GPS provider. */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	boolean onceLocation;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setOnceLocation(boolean once) {
		onceLocation = once;
	}

	public void setInterval(long intervalMs) {
		interval = intervalMs;
	}

	/** Reports here carry no address, so this changes nothing. */
	public void setNeedAddress(boolean needAddress) {
	}

	/** There is no WiFi positioning here. */
	public void setWifiActiveScan(boolean scan) {
	}

	/** Fixes from the GPS provider are taken as they come. */
	public void setMockEnable(boolean enable) {
	}
}
