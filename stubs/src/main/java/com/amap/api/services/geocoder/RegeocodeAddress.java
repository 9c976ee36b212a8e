// Stand-in for AMap's RegeocodeAddress, written for this app's callers: an address made from the
// coordinates of a point, the city being the surrounding tenth of a degree.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class RegeocodeAddress {

	private final LatLonPoint point;

	public RegeocodeAddress(LatLonPoint point) {
		this.point = point;
	}

	public String getFormatAddress() {
		return name(4);
	}

	public String getCity() {
		return name(1);
	}

	private String name(int digits) {
		String format = "%s%." + digits + "f° %s%." + digits + "f°";
		return String.format(Locale.US, format, point.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(point.getLatitude()),
				point.getLongitude() < 0 ? "西经" : "东经", Math.abs(point.getLongitude()));
	}
}
