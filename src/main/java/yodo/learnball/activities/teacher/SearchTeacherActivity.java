/*
 * Searches tutors by keyword as the user types, and keeps a local history of tutors opened from
 * the results. Each edit that leaves text in the box sends a GET with the URL-encoded keyword, the
 * page number and the app's stored longitude and latitude; the JSON "list" fills ListDataAdapter.
 * Emptying the box swaps the results list for the history list. Tapping a result opens
 * TeacherDetailActivity with its tutor_id and saves a TeacherModel holding only its name through
 * xUtils DbUtils. Tapping a history entry writes that name back into the box, which starts a new
 * search.
 */
package yodo.learnball.activities.teacher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.model.TeacherModel;

public class SearchTeacherActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.etKeyWords)
	private EditText mEtKeyWords;

	@ViewInject(R.id.lvTeacher)
	private ListView mListView;

	@ViewInject(R.id.history_ListView)
	private ListView historyListView;

	@ViewInject(R.id.tvHistory)
	private TextView tvHistory;

	@ViewInject(R.id.tvDelHistory)
	private TextView tvDelHistory;

	private ListDataAdapter mListDataAdapter;
	/**
	 * Only read in this class; while it is 1, each successful reply replaces the result list
	 * instead of appending to it.
	 */
	int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_search);
		ViewUtils.inject(this);
		mListDataAdapter = new ListDataAdapter(getApplicationContext());
		mListView.setAdapter(mListDataAdapter);
		mListView.setOnItemClickListener(this);

		mEtKeyWords.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including a setText from a history tap, starts its own request; a
				// reply fills the list whenever it arrives.
				if (mEtKeyWords.getText().toString().length() != 0) {
					getTeacherList();
					historyListView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					tvHistory.setVisibility(View.GONE);
					tvDelHistory.setVisibility(View.GONE);
				} else {
					// An empty box brings back the history views; the result list keeps its old
					// items, only hidden.
					historyListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					tvHistory.setVisibility(View.VISIBLE);
					tvDelHistory.setVisibility(View.VISIBLE);
				}

			}
		});

		adapter = new HistoryAdapter(getApplicationContext());
		historyListView.setAdapter(adapter);
		historyListView.setOnItemClickListener(this);
		db = DbUtils.create(this);
		try {
			// History is read once here. The adapters check for a null _listData, so a null result
			// from the database leaves an empty list view.
			adapter._listData = db.findAll(TeacherModel.class);
			if (adapter._listData != null && adapter._listData.size() != 0) {

				adapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	HistoryAdapter adapter;
	DbUtils db;

	@OnClick({

	R.id.cancel, R.id.tvDelHistory })
	private void backBtn(View v) {
		// One handler serves both the cancel button and the clear-history text; the view id picks
		// which branch runs.
		if (v.getId() == R.id.cancel) {
			finish();
		} else {
			try {
				db.dropTable(TeacherModel.class);
				if (adapter._listData != null) {
					// Also empties the in-memory list, so the view matches the dropped table
					// without reading the database again.
					adapter._listData.clear();
				}
				adapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both list views share this listener, so the id of the parent list decides between
		// opening a result and reusing a history entry.
		if (parent.getId() == R.id.lvTeacher) {
			Intent intent = new Intent(getApplicationContext(),
					TeacherDetailActivity.class);
			intent.putExtra("tutor_id", mListDataAdapter._listData
					.get(position).getTutor_id());
			startActivity(intent);

			// The saved row carries only the name. The history adapter is not refilled here, so
			// the new entry shows only after onCreate reads the table again.
			TeacherModel teacherModel = new TeacherModel();
			teacherModel.setName(mListDataAdapter._listData.get(position)
					.getName());
			try {
				db.save(teacherModel);
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else if (parent.getId() == R.id.history_ListView) {
			// Setting the text fires afterTextChanged, which searches for this name and hides the
			// history list.
			mEtKeyWords.setText(adapter._listData.get(position).getName());
		}

	}

	/**
	 * 条件查询老师列表
	 */
	private void getTeacherList() {
		String keyWord = mEtKeyWords.getText().toString();
		try {
			// Encoding keeps spaces and non-ASCII keywords valid in the query string; for example,
			// a space becomes "+".
			keyWord = URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Asks for at most 20 results per page, at the current pageNo.
		String params = "?key_word=" + keyWord
				+ "&category_id=1000&pageNo=" + pageNo + "&limit=20&lng="
				+ LearnBallApplication.getAll_lng() + "&lat="
				+ LearnBallApplication.getAll_lat();

		HttpUtils http = new HttpUtils();
		// Zero cache expiry sends repeated identical queries to the server instead of answering
		// them from the HTTP cache of xUtils.
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "http://api.ballcoach.example:81/tutor/tutor_search"
				+ params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("info", responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);

					if (json.getBoolean("status")) {
						Gson gson = new Gson();
						// On page 1 the old results are cleared before new ones are added; on any
						// other page they would be appended.
						if (pageNo == 1) {
							mListDataAdapter._listData.clear();
						}
						// A true status with no data.list still refreshes the view; on page 1 that
						// leaves the list empty.
						if (json.getJSONObject("data").has("list")) {
							JSONArray array = json.getJSONObject("data")
									.getJSONArray("list");
							int length = array.length();
							for (int i = 0; i < length; i++) {
								// Each array element is turned back into a JSON string and parsed
								// by Gson into a TeacherModel.
								mListDataAdapter._listData.add(gson.fromJson(
										array.getJSONObject(i).toString(),
										TeacherModel.class));
							}
						}
						mListDataAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("aa", s);
			}
		});
	}

	/**
	 * Backs the results list. _listData starts as an empty LinkedList, is filled by
	 * getTeacherList, and is read by position in onItemClick.
	 */
	public class ListDataAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<TeacherModel> _listData;

		public ListDataAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			_listData = new LinkedList<TeacherModel>();
		}

		@Override
		public int getCount() {
			return _listData == null ? 0 : _listData.size();
		}

		@Override
		public Object getItem(int position) {
			return _listData == null ? null : _listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return _listData == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up only when a row is first inflated; recycled rows take their
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_teacher_list_item, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_level = (TextView) convertView
						.findViewById(R.id.tv_level);
				holder.tv_score = (TextView) convertView
						.findViewById(R.id.tv_score);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				holder.iv_logo = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TeacherModel teacherModel = _listData.get(position);

			holder.tv_name
					.setText(teacherModel.getName() == null ? "" : teacherModel
							.getName());

			// A score of 0 shows the not-yet-rated text instead of a number.
			if (teacherModel.getRatings_score() != 0) {
				holder.tv_score.setText(teacherModel.getRatings_score() + "分");
			} else {
				holder.tv_score.setText("暂未评分");
			}

			// Distances over 1000 are shown in km with two decimals, e.g. 1500 / 1000.0 = 1.5
			// gives "1.50km"; 1000 or less keeps the metre unit.
			if (teacherModel.getDistance() > 1000) {
				DecimalFormat df = new DecimalFormat("######0.00");
				String distance = df.format(teacherModel.getDistance() / 1000.0);
				holder.tv_distance.setText(distance + "km");
			} else {
				holder.tv_distance.setText(teacherModel.getDistance() + "m");
			}

			holder.tv_level.setText(teacherModel.getRatings_name());
			holder.tv_age.setText(teacherModel.getAge_start() + "-"
					+ teacherModel.getAge_end() + "岁");

			// The stored head path is appended to a fixed image host prefix to form the full image
			// URI.
			holder.iv_logo.setImageURI(Uri.parse("http://images.ballcoach.example"
					+ teacherModel.getHeadUrl()));

			// Ids 1001 to 1004 each map to their own label; any other id, 0 included, falls
			// through to the last label.
			if (teacherModel.getCategory_id() == 1001) {
				holder.tv_type.setText("足球");
			} else if (teacherModel.getCategory_id() == 1002) {
				holder.tv_type.setText("篮球");
			} else if (teacherModel.getCategory_id() == 1003) {
				holder.tv_type.setText("网球");
			} else if (teacherModel.getCategory_id() == 1004) {
				holder.tv_type.setText("羽毛球");
			} else {
				holder.tv_type.setText("乒乓球");
			}

			return convertView;
		}

		/**
		 * ListItemView
		 */
		private final class ViewHolder {
			public TextView tv_name;
			public TextView tv_level;
			public TextView tv_score;
			public TextView tv_type;
			public TextView tv_age;
			public TextView tv_distance;
			public SimpleDraweeView iv_logo;
		}
	}

	/**
	 * Backs the history list with an ArrayList that onCreate replaces with the database rows; each
	 * row shows only the tutor name.
	 */
	class HistoryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<TeacherModel> _listData;

		public HistoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			_listData = new ArrayList<TeacherModel>();
		}

		@Override
		public int getCount() {
			return _listData == null ? 0 : _listData.size();
		}

		@Override
		public Object getItem(int position) {
			return _listData == null ? null : _listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return _listData == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.teacher_search_history_item, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TeacherModel teacherModel = _listData.get(position);
			// Concatenating with "" shows the text "null" for a null name instead of throwing.
			holder.tv_name.setText(teacherModel.getName() + "");
			return convertView;
		}

		private final class ViewHolder {
			public TextView tv_name;
		}
	}
}
