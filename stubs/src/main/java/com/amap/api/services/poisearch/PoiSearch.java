// Stand-in for AMap's PoiSearch (Gaode's place search), written for this app's callers: answers on
// the main thread, with code 0, with one page of places made from the query and its bound (a
// query without one, as MapSearchActivity's, searches the last bound searched): named after the
// keyword or each of the types in turn, spread out from the bound's centre to its edge in order of
// distance, each with an address made from its name and coordinates.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.util.ArrayList;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {

		private final String keyword;

		private final String type;

		private int pageSize = 20;

		private int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		// Made-up places have no discounts or group buys, so these filters leave them all.
		public void setLimitDiscount(boolean limit) {
		}

		public void setLimitGroupbuy(boolean limit) {
		}
	}

	public static class SearchBound {

		private final LatLonPoint centre;

		private final int radius;

		public SearchBound(LatLonPoint centre, int radiusInMeters, boolean isDistanceSort) {
			this.centre = centre;
			this.radius = radiusInMeters;
		}
	}

	private static SearchBound lastBound;

	private final Query query;

	private SearchBound bound;

	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		SearchBound area = bound != null ? bound : lastBound;
		lastBound = area;
		String[] names = (query.keyword.length() > 0 ? query.keyword : query.type).split(",");
		for (int i = 0; area != null && query.pageNum == 0 && i < query.pageSize; i++) {
			double metres = area.radius * (i + 1.0) / query.pageSize;
			double bearing = Math.toRadians(i * 137.5);
			double lat = area.centre.getLatitude() + metres * Math.cos(bearing) / 111320;
			double lng = area.centre.getLongitude()
					+ metres * Math.sin(bearing) / (111320 * Math.cos(Math.toRadians(area.centre.getLatitude())));
			LatLonPoint point = new LatLonPoint(lat, lng);
			String title = names[i % names.length] + (i / names.length + 1) + "号";
			pois.add(new PoiItem(String.valueOf(i + 1), point, title, title + "，" + new RegeocodeAddress(point).getFormatAddress()));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(new PoiResult(query, pois), 0);
			}
		});
	}
}
