// Stand-in for AMap's AMapLocation, written for this app's callers: a fix from Android's
// LocationManager as LocationManagerProxy reports it, without error.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/**
	 * Always gives error code 0 in this stub, unlike AMap, which reports a failed fix's code here.
	 */
	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}
}
