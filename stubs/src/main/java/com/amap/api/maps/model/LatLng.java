// Stand-in for AMap's LatLng, written for this app's callers: a point on the map in degrees.
package com.amap.api.maps.model;

public class LatLng {

	public final double latitude;

	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
