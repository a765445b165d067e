// Stand-in for the AMap location SDK: one report of AMapLocationClient, a position from the
// device's GPS provider with error code 0, or a failure with a non-zero code and its reason.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;

	AMapLocation(Location fix, int errorCode, String errorInfo) {
		// Raw GPS coordinates, unlike the SDK's GCJ-02 within China.
		super(fix);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
