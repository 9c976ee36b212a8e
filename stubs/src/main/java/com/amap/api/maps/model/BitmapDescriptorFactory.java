// Stand-in for AMap's BitmapDescriptorFactory, written for this app's callers.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
