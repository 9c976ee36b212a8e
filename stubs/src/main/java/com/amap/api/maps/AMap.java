// Stand-in for AMap (com.amap.api.maps), written for this app's callers: keeps the camera of a
// MapView, moves it and tells the camera listener once it settles; takes the device's position
// from the LocationSource (activated by setMyLocationType or the my-location button) and, in
// follow mode (type 2), moves the camera there.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private static final int LOCATION_TYPE_MAP_FOLLOW = 2;

	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);

	Location myLocation;

	MyLocationStyle myLocationStyle = new MyLocationStyle();

	private final MapView view;

	private final UiSettings uiSettings;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationSource locationSource;

	private OnCameraChangeListener cameraListener;

	private int myLocationType;

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (cameraListener != null) {
				cameraListener.onCameraChange(camera);
				cameraListener.onCameraChangeFinish(camera);
			}
		}
	};

	AMap(MapView view) {
		this.view = view;
		uiSettings = new UiSettings(view);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
		activateLocation();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		view.invalidate();
		settleLater();
	}

	double pixelsPerDegree() {
		return 256 * Math.pow(2, camera.zoom) / 360;
	}

	void dragBy(float dx, float dy) {
		double scale = pixelsPerDegree();
		camera = new CameraPosition(new LatLng(camera.target.latitude + dy / scale, camera.target.longitude - dx / scale),
				camera.zoom);
		view.invalidate();
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
	}

	void settleLater() {
		handler.removeCallbacks(settle);
		handler.post(settle);
	}

	void stop() {
		handler.removeCallbacks(settle);
	}

	void activateLocation() {
		if (locationSource != null) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
					if (myLocationType == LOCATION_TYPE_MAP_FOLLOW) {
						moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
					} else {
						view.invalidate();
					}
				}
			});
		}
	}
}
