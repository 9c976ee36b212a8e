// Stand-in for AMap's PoiItem, written for this app's callers: a place with its point, title (also
// its toString) and address (snippet); its province, city and district are not known apart.
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint point;

	private final String title;

	private final String snippet;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return "";
	}

	public String getCityName() {
		return "";
	}

	public String getAdName() {
		return "";
	}

	@Override
	public String toString() {
		return title;
	}
}
