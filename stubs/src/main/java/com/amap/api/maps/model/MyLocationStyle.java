// Stand-in for AMap's MyLocationStyle, written for this app's callers: how MapView draws the
// device's position (its icon, and the accuracy circle's outline and fill).
package com.amap.api.maps.model;

import android.graphics.Color;

public class MyLocationStyle {

	private BitmapDescriptor icon;

	private int strokeColor = Color.BLUE;

	private int radiusFillColor = 0x220000ff;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getRadiusFillColor() {
		return radiusFillColor;
	}
}
