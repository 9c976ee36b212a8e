/*
 * Searches places by keyword and returns the chosen one's coordinates. Tapping search builds a
 * PoiSearch query, keeps it in query and starts an asynchronous search. onPoiSearched accepts a
 * result only if it answers that latest query, then replaces poiItems and refreshes PoiAdapter,
 * which reads poiItems directly. Tapping a row puts lat and lng doubles into the result intent
 * with RESULT_OK and closes the screen.
 */
package yodo.learnball.activities.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;

/**
 * 按关键字搜索地点，选中后把 lat、lng 返回给地图页
 */
public class MapSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

	@ViewInject(R.id.et_keyword)
	private EditText mEtKeyword;

	@ViewInject(R.id.lv_poi)
	private ListView mLvPoi;

	/**
	 * The latest query sent. onPoiSearched compares each result against it and drops results for
	 * older queries.
	 */
	private PoiSearch.Query query;

	/**
	 * Replaced, not appended to, on each accepted result. The adapter and the row click handler
	 * both index it by list position.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();

	private PoiAdapter adapter = new PoiAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("搜索地点");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLvPoi.setAdapter(adapter);
		mLvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The list draws its rows from poiItems, so the clicked position indexes the same
				// item.
				intent.putExtra("lat", poiItems.get(position).getLatLonPoint().getLatitude());
				intent.putExtra("lng", poiItems.get(position).getLatLonPoint().getLongitude());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@OnClick(R.id.tv_search)
	private void eventSearch(View v) {
		// Only the keyword is set; category and city are passed as empty strings.
		query = new PoiSearch.Query(mEtKeyword.getText().toString(), "", "");
		PoiSearch _poiSearch = new PoiSearch(this, query);
		_poiSearch.setOnPoiSearchListener(this);
		// Returns at once; the outcome arrives later in onPoiSearched.
		_poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode 0 is taken as success. For example, typing "a" and then "ab" quickly sends two
		// queries. If the "a" result arrives last, its query no longer equals the stored one, so
		// it is ignored.
		if (rCode == 0 && result != null && result.getQuery().equals(query)) {
			// getCount treats a null list here as empty.
			poiItems = result.getPois();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	class PoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null-checked because poiItems is reassigned from each search result.
			return poiItems == null ? 0 : poiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return poiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled. A view is inflated only when none is offered, and both texts
				// are rewritten every time.
				convertView = getLayoutInflater().inflate(R.layout.map_item, null);
			}
			PoiItem _item = poiItems.get(position);
			((TextView) convertView.findViewById(R.id.map_poi)).setText(String.valueOf(_item));
			((TextView) convertView.findViewById(R.id.map_address)).setText(_item.getProvinceName() + _item.getCityName()
					+ _item.getAdName() + _item.getSnippet());
			return convertView;
		}
	}
}
