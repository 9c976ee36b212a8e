/*
 * A paged pull-to-refresh list backed by JSON rows fetched over HTTP. The constructor styles the
 * list's header and footer and wires its listeners: refresh resets page to 1, load-more advances
 * it, and both call getList. load stores the base URL and starts a refresh. getList appends page
 * and pageSize=10; on a true status it replaces or extends _listData from data.list, then tells
 * the list whether more can load. getView shows a caller-chosen title field, createTime as a
 * relative time, and the content.
 */
package yodo.learnball.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.utils.TimeUtils;
import yodo.learnball.utils.ToastUtil;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 下拉刷新列表：按页读取 data.list，行显示 标题/时间/内容
 */
public class JsonListAdapter extends BaseAdapter {

	/**
	 * Public so callers and subclasses can read a row's JSON by position. It is cleared only when
	 * a page-1 response succeeds.
	 */
	public List<JSONObject> _listData = new ArrayList<JSONObject>();

	protected Activity mActivity;

	protected LayoutInflater inflater;

	private ZrcListView mListView;

	private String mTitleKey;

	/**
	 * When false, each successful page ends with stopLoadMore rather than startLoadMore.
	 */
	private boolean mLoadMore;

	/**
	 * Set by load; page parameters are appended straight after it.
	 */
	private String mUrl;

	/**
	 * A 1-based page index shared by both listeners and read again in the response callback.
	 */
	private int page = 1;

	public JsonListAdapter(Activity activity, ZrcListView listView, String titleKey, boolean loadMore) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		mListView = listView;
		mTitleKey = titleKey;
		mLoadMore = loadMore;
		SimpleHeader _header = new SimpleHeader(activity);
		_header.setTextColor(0xff0066aa);
		_header.setCircleColor(0xff33bbee);
		listView.setHeadable(_header);
		SimpleFooter _footer = new SimpleFooter(activity);
		_footer.setCircleColor(0xff33bbee);
		listView.setFootable(_footer);
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		listView.setAdapter(this);
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// Reset before the request so that the response clears the old rows.
				page = 1;
				getList();
			}
		});
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// Advanced before the request, which then asks for that page. For example, after
				// page 1, load-more requests page 2.
				page = page + 1;
				getList();
			}
		});
	}

	/**
	 * 从第一页重新加载；url 以 "?" 或 "&" 结尾，后面接 page 和 pageSize
	 */
	public void load(String url) {
		mUrl = url;
		// Data loads only through the list's refresh and load-more listeners, so this starts a
		// refresh instead of calling getList directly.
		mListView.refresh();
	}

	private void getList() {
		HttpUtils _http = new HttpUtils();
		// Cookies come from the shared login store. The expiry settings of 0 turn off caching, so
		// each page is fetched anew.
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);
		_http.send(HttpRequest.HttpMethod.GET, mUrl + "page=" + page + "&pageSize=10", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A false status shows the server's msg and keeps the current rows.
					if (jsonObject.getBoolean("status")) {
						// page is read when the response arrives, not when the request was sent.
						if (page == 1) {
							_listData.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							_listData.add(jsonArray.getJSONObject(i));
						}
						notifyDataSetChanged();
						// An empty page ends load-more. For example, if page 3 returns 0 rows,
						// stopLoadMore is called.
						if (mLoadMore && jsonArray.length() > 0) {
							mListView.startLoadMore();
						} else {
							mListView.stopLoadMore();
						}
					} else {
						ToastUtil.showToast(mActivity, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
				}
				// Runs after success and after a parse error alike, and onFailure does the same,
				// so the refresh header is stopped in every case.
				mListView.setRefreshSuccess("");
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mListView.setRefreshSuccess("");
			}
		});
	}

	@Override
	public int getCount() {
		return _listData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_list_item, null);
		}
		JSONObject _item = _listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(text(_item, mTitleKey));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeUtils.getFormerlyTime(text(_item, "createTime")));
		((TextView) convertView.findViewById(R.id.tv_content)).setText(text(_item, "content"));
		return convertView;
	}

	/**
	 * 字段的文字，没有或为 null 时为 ""
	 */
	protected static String text(JSONObject item, String key) {
		// isNull covers both a missing key and JSON null. optString alone would turn JSON null
		// into the text "null".
		return item.isNull(key) ? "" : item.optString(key);
	}
}
