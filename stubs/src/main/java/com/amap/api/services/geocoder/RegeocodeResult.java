// Stand-in for AMap's RegeocodeResult, written for this app's callers: the answer to a reverse
// geocode.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
