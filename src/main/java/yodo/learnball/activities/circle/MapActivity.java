/*
 * Lets the user pick a location on a map and hands it back to the caller. The camera starts at a
 * coordinate read from preferences; a one-shot location fix, each finished camera move, a tapped
 * list row or a result from MapSearchActivity sets mLat/mLng. A finished camera move starts a
 * reverse geocode that fills mCity and mAddress and then a nearby POI search whose items fill the
 * list under the map. Tapping a row clears isUserMove, so the regeocode caused by that row's
 * camera move keeps the row's address. On confirm, the selection is returned as the activity
 * result, posted on EventBus and sent to the server.
 */
package yodo.learnball.activities.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.eventbus.AddressModel;
import yodo.learnball.utils.PreferenceUtil;

public class MapActivity extends BaseActivity implements LocationSource, AMapLocationListener,
		AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
		PoiSearch.OnPoiSearchListener {

	private static final String POST_FAVORITE_ADDRESS = "postFavoriteAddress";

	/**
	 * Request code for MapSearchActivity; onActivityResult reads lat/lng only when this code comes
	 * back with RESULT_OK.
	 */
	private static final int SEARCHADDRESS = 205;

	private AMap aMap;

	@ViewInject(R.id.mapView)
	private MapView mMapView;

	private LocationManagerProxy mAMapLocationManager;

	private LocationSource.OnLocationChangedListener mListener;

	@ViewInject(R.id.ivIconPosition)
	private ImageView mIvMapPosition;

	private GeocodeSearch mGeocoderSearch;

	/**
	 * Set while the camera moves and cleared when the move finishes.
	 */
	private boolean mFlagIsMoved; // 地图是否移动

	/**
	 * Set by every finished camera move and never cleared; eventFinish returns, posts and uploads
	 * a selection only when it is true, so leaving before any move finishes just closes the
	 * screen.
	 */
	private boolean mFlagIsPositionChanged;

	/**
	 * mLat/mLng hold the current selection and are overwritten by a location fix, a finished
	 * camera move, a row tap or a search result.
	 */
	private double mLat;

	private double mLng;

	private String mAddress;

	/**
	 * Becomes null after a failed reverse geocode; eventFinish then returns RESULT_OK with no
	 * extras and skips the EventBus post.
	 */
	private String mCity;

	@ViewInject(R.id.map_listview)
	private ListView mLvForMap;

	/**
	 * Replaced by a new adapter on every accepted POI result.
	 */
	MapListAdapter adapter;

	private PoiResult poiResult; // poi返回的结果
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;
	private String deepType = "";
	private int searchType = 0;
	private int tsearchType = 0;

	private PoiItemDetail poiItemDetail;

	List<PoiItem> poiItems;

	/**
	 * Index of the highlighted row, reset to 0 on each new POI result so the first row starts
	 * highlighted.
	 */
	int selectPosition = 0;

	/**
	 * False only between a row tap and the regeocode that tap's camera move causes.
	 */
	private boolean isUserMove = true;

	private boolean isFirstLocation = true;

	/**
	 * Closes without setting a result.
	 */
	@OnClick(R.id.back)
	private void eventBack(View view) {
		finish();
	}

	@OnClick(R.id.finish)
	private void eventFinish(View view) {
		if (mFlagIsPositionChanged) {
			final Intent intent = new Intent();
			// Extras and the EventBus event are added only when a city is known, but RESULT_OK is
			// set either way.
			if (mCity != null) {
				intent.putExtra("address", mAddress);
				intent.putExtra("city", mCity);
				intent.putExtra("lat", mLat);
				intent.putExtra("lng", mLng);
				EventBus.getDefault().post(new AddressModel(mAddress, mCity, mLat, mLng));
			}
			setResult(Activity.RESULT_OK, intent);
			// Uploads the current mLat, mLng and mAddress even when mCity is null.
			postGeo();
		}
		finish();
	}

	@OnClick(R.id.bottom_bar)
	private void eventGo2Search(View view) {
		final Intent intent = new Intent(MapActivity.this.getApplicationContext(), MapSearchActivity.class);
		startActivityForResult(intent, SEARCHADDRESS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Must follow setContentView so the @ViewInject fields and @OnClick handlers bind to the
		// inflated layout; mMapView is null before this.
		ViewUtils.inject(this);
		// The MapView gets the saved state before init calls getMap.
		mMapView.onCreate(savedInstanceState);
		init();
		mLvForMap.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping row 3 sets selectPosition to 3, copies that POI's address and
				// coordinates, redraws the highlight and moves the camera; the regeocode that move
				// causes then sees isUserMove false and keeps this mAddress.
				isUserMove = false;
				selectPosition = position;
				// Province, city, district and snippet joined with no separator, the same text the
				// adapter shows for the row.
				mAddress = poiItems.get(position).getProvinceName() + poiItems.get(position).getCityName()
						+ poiItems.get(position).getAdName() + poiItems.get(position).getSnippet();
				mLat = poiItems.get(position).getLatLonPoint().getLatitude();
				mLng = poiItems.get(position).getLatLonPoint().getLongitude();
				adapter.notifyDataSetChanged();
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLat, mLng)));
			}
		});
	}

	private void init() {
		// The null check keeps the map setup and the geocoder from being created twice.
		if (aMap == null && mMapView != null) {
			aMap = mMapView.getMap();
			setUpMap();
			mGeocoderSearch = new GeocodeSearch(this);
			mGeocoderSearch.setOnGeocodeSearchListener(this);
		}
	}

	private void setUpMap() {
		if (aMap != null) {
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_center));
			myLocationStyle.strokeColor(Color.TRANSPARENT);
			myLocationStyle.radiusFillColor(Color.TRANSPARENT);
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(this);
			aMap.setMyLocationType(2);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			// The stored coordinates are strings parsed with Double.valueOf, which throws on a
			// null or non-numeric stored value.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.valueOf(PreferenceUtil.getInstance(getApplicationContext()).getMyCircleLocationLat()), Double.valueOf(PreferenceUtil.getInstance(getApplicationContext()).getMyCircleLocationLng()))));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			// Registered after the initial moves.
			aMap.setOnCameraChangeListener(this);
		}
	}

	/**
	 * Left empty; fixes are handled only by the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			// Only a fix with error code 0 is drawn on the map, while the coordinates and the
			// search below are taken for any non-null fix.
			if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			}

			mLat = aLocation.getLatitude();
			mLng = aLocation.getLongitude();

			doSearchQuery();

			// Stopping updates after the first fix makes it a single fix; later selections come
			// from camera moves.
			deactivate();
		}

	}

	/**
	 * Each call builds a new query for page 0 with 50 items within 10000 m of (mLat, mLng).
	 * onPoiSearched keeps a result only if its query equals this latest query field, so an older
	 * search that finishes late is dropped.
	 */
	protected void doSearchQuery() {
		currentPage = 0;
		query = new PoiSearch.Query("", "商务住宅,商务写字楼,楼宇,小区,住宅,住宅小区", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域

		query.setPageSize(50);
		query.setPageNum(currentPage);
		searchType = tsearchType;
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLat, mLng), 10000, true));

		poiSearch.setOnPoiSearchListener(MapActivity.this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener aListener) {
		mListener = aListener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing both fields lets the next activate create a fresh manager; called after the
		// first fix and from onPause.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		// Location updates stop whenever the screen leaves the foreground.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (!mFlagIsMoved) {
			mFlagIsMoved = true;
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		mFlagIsPositionChanged = true;
		final LatLonPoint latLonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
		mLat = latLonPoint.getLatitude();
		mLng = latLonPoint.getLongitude();
		// 地址解析
		mGeocoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 100, "autonavi"));
		if (mFlagIsMoved) {
			mFlagIsMoved = false;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// On a non-zero code mCity is cleared; on success with no city the previous mCity is kept.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getCity() != null) {
				final RegeocodeAddress address = result.getRegeocodeAddress();
				mCity = address.getCity();
				// Only camera moves not caused by a list tap refresh the address and the POI list,
				// so a tapped row's address stays. The flag is reset here so the next pan searches again.
				if (isUserMove) {
					mAddress = address.getFormatAddress();
					doSearchQuery();
				} else {
					isUserMove = true;
				}
			}
		} else {
			mCity = null;
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		poiItemDetail = detail;

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) { // 返回成功
			if (result != null && result.getQuery() != null) { // 搜索poi的结果
				// Filters out results from queries replaced by a newer doSearchQuery call.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiItems = new ArrayList<PoiItem>();
					selectPosition = 0;
					PoiItem poiItem = new PoiItem("", new LatLonPoint(mLat, mLng), "", mAddress);
					poiItems.add(poiItem);
					poiResult = result;
					poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有搜索关键字补全提示
					// Resets the flag so the next pan searches again.
					isUserMove = true;
					// A null item list gives an empty list because getCount treats null as 0.
					adapter = new MapListAdapter(getApplicationContext(), poiItems, mLvForMap);
					mLvForMap.setAdapter(adapter);

					if (poiItems != null && poiItems.size() > 0) {

					} else if (suggestionCities != null && suggestionCities.size() > 0) {

					} else {

					}
				}
			}
		} else {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == SEARCHADDRESS) {
			mLat = data.getExtras().getDouble("lat");
			mLng = data.getExtras().getDouble("lng");
			// The move leads to onCameraChangeFinish, which regeocodes and searches around the
			// chosen point.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLat, mLng)));
		}
	}

	/**
	 * Builds list rows from the POI items: the first row gets a fixed label, other rows the item's
	 * string form, each row the joined address, and the row at the activity's selectPosition gets
	 * the check icon and blue text.
	 */
	class MapListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public List<PoiItem> poiItems;
		private ListView listview;

		public MapListAdapter(Context context, List<PoiItem> poiItems, ListView listview) {

			this.inflater = LayoutInflater.from(context);
			this.poiItems = poiItems;
			this.listview = listview;
		}

		@Override
		public int getCount() {
			return poiItems == null ? 0 : poiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return poiItems == null ? null : poiItems.size();
		}

		@Override
		public long getItemId(int position) {
			return poiItems == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Reuses recycled rows through the ViewHolder tag so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.map_item, null);
				holder.poi = (TextView) convertView.findViewById(R.id.map_poi);
				holder.address = (TextView) convertView.findViewById(R.id.map_address);
				holder.gou = (ImageView) convertView.findViewById(R.id.map_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.poi.setText("[位置]");
			} else {
				// String.valueOf calls the PoiItem's toString.
				holder.poi.setText("" + String.valueOf(poiItems.get(position)));
			}

			holder.address.setText(poiItems.get(position).getProvinceName() + poiItems.get(position).getCityName()
					+ poiItems.get(position).getAdName() + poiItems.get(position).getSnippet());
			if (selectPosition == position) {
				holder.gou.setVisibility(View.VISIBLE);
				holder.poi.setTextColor(getResources().getColor(R.color.blue2));
				holder.address.setTextColor(getResources().getColor(R.color.blue2));
			} else {
				holder.gou.setVisibility(View.GONE);
				holder.poi.setTextColor(getResources().getColor(R.color.black));
				holder.address.setTextColor(getResources().getColor(R.color.gray2));
			}
			return convertView;
		}

		private final class ViewHolder {
			private TextView poi;
			private TextView address;
			private ImageView gou;
		}

	}

	/**
	 * Sends the selection as a POST body with the shared cookie store and caching turned off; the
	 * reply is only parsed and both the result and any failure are ignored.
	 */
	private void postGeo() {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("lat", "" + mLat);
		params.addBodyParameter("lng", "" + mLng);
		params.addBodyParameter("address", mAddress);
		final HttpUtils http = new HttpUtils();
		http.configCookieStore(HttpClickURL.cookieStore);
		// Expiry 0 keeps the request from being answered out of the HTTP cache.
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, "http://server.example:81/user/geo", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					new JSONObject(responseInfo.result);
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
