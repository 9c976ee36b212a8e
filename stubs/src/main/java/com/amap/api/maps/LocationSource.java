// Stand-in for AMap's LocationSource, written for this app's callers: what the map asks for the
// device's position; the source reports fixes to the map's listener.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
