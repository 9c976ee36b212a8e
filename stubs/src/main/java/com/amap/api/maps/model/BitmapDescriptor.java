// Stand-in for AMap's BitmapDescriptor, written for this app's callers: an image for the map,
// given by its drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}
}
