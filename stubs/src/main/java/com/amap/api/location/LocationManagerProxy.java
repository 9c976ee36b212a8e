// Stand-in for AMap's LocationManagerProxy, written for this app's callers: reports the position
// that Android's LocationManager gives (the newest last known fix at once, then updates from every
// enabled provider) to an AMapLocationListener on the main thread.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;

	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (listeners.get(listener) == this) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, forward);
		Location last = null;
		try {
			// The provider argument is ignored here, and every enabled Android provider is asked
			// for updates, unlike AMap, which locates with the provider named.
			for (String name : manager.getProviders(true)) {
				manager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(name);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
		} catch (SecurityException e) {
			Log.w("LocationManagerProxy", "no location permission", e);
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					forward.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
