// Stand-in for AMap's UiSettings, written for this app's callers: shows or hides MapView's
// my-location button.
package com.amap.api.maps;

public class UiSettings {

	private final MapView view;

	UiSettings(MapView view) {
		this.view = view;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		view.showLocateButton(enabled);
	}
}
