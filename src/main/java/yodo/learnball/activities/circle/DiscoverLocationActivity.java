/*
 * Shows a single place. Its name and address arrive as intent extras, and the embedded AMap view
 * is centred on the lat and lng extras at zoom 14. The activity forwards its lifecycle callbacks
 * to the map view, which needs them to create, resume, pause, save and release its state.
 */
package yodo.learnball.activities.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;

/**
 * 在地图上查看一个地点（中心标记）及其名称、地址
 */
public class DiscoverLocationActivity extends BaseActivity {

	@ViewInject(R.id.mapView)
	private MapView mMapView;

	@ViewInject(R.id.tv_discover_name)
	private TextView mTvName;

	@ViewInject(R.id.tv_discover_address)
	private TextView mTvAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_location);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("位置");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra gives null, which the TextView shows as empty text.
		mTvName.setText(getIntent().getStringExtra("discoverName"));
		mTvAddress.setText(getIntent().getStringExtra("discoverAddress"));
		// Forwarded with the saved bundle before getMap is used, since the MapView needs onCreate
		// first.
		mMapView.onCreate(savedInstanceState);
		AMap _map = mMapView.getMap();
		// Missing coordinates default to 0, so the camera then centres on latitude 0, longitude 0.
		_map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(getIntent().getDoubleExtra("lat", 0),
				getIntent().getDoubleExtra("lng", 0))));
		// The zoom is applied as a second camera move, after the centre is set.
		_map.moveCamera(CameraUpdateFactory.zoomTo(14));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the activity's own teardown, which also removes the screen from activityList.
		mMapView.onDestroy();
	}
}
