// Stand-in for AMap's AMapLocationListener, written for this app's callers: an Android
// LocationListener that LocationManagerProxy also tells each fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
