/*
 * Shows the comments on one circle post, named by the "shareId" extra, in a pull-to-refresh list.
 * Each refresh resets to page 1, fetches up to 30 comments over HTTP and parses each JSON entry
 * with Gson into a CommonentView row for the inner adapter. Tapping the message field opens
 * NewsReleaseActivity for a logged-in user, or the login screen otherwise, and a comment returned
 * from it is put at the top of the list. The "mode" extra chooses whether row names and avatars
 * come from the comment's nested user or from its own fields.
 */
package yodo.learnball.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.model.CommonentView;
import yodo.learnball.utils.TimeUtils;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class CommentActivity extends BaseActivity {

	@ViewInject(R.id.ed_messages)
	private TextView ed_messages;

	@ViewInject(R.id.listView)
	private ZrcListView mLvComments;

	private CommentAdapter commentAdapter;

	/**
	 * Post whose comments are shown; it stays empty when the launching intent has no "shareId"
	 * extra, which leaves an empty segment in the request path.
	 */
	private String shareId = "";

	/**
	 * Page number sent with each request; the refresh listener sets it back to 1 and nothing else
	 * in this class changes it.
	 */
	private int page = 1;

	/**
	 * Set when a new comment arrives in onActivityResult, so that leaving through the back icon
	 * posts an EventBus event asking listeners to refresh their counts.
	 */
	private boolean isNeedUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);

		getTitleActionBar().setTitle("评论");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNeedUpdate) {
					EventBus.getDefault().post("needToRefreshPraiseNumber");
				}
				finish();
			}
		});

		if (getIntent().hasExtra("shareId")) {
			shareId = getIntent().getStringExtra("shareId");
		}

		setPullStyleForListView(mLvComments);
		commentAdapter = new CommentAdapter(this);
		mLvComments.setAdapter(commentAdapter);
		mLvComments.refresh(); // 主动下拉刷新

		// Each pull-down restarts from page 1, and the response replaces the adapter's whole list
		// rather than appending to it.
		mLvComments.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				page = 1;
				getCommentList();
			}
		});
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.ed_messages })
	private void clickEvent(View v) {
		switch (v.getId()) {

		case R.id.ed_messages:
			// Posting needs a login; anonymous users go to LoginActivity, which is started without
			// a result, so nothing is inserted when they come back.
			if (LearnBallApplication.isLogin()) {
				Intent intent = new Intent(this, NewsReleaseActivity.class);
				intent.putExtra("shareId", shareId);
				// Any "mode" extra, whatever its value, is passed on as the fixed string "1".
				if (getIntent().hasExtra("mode")) {
					intent.putExtra("mode", "1");
				}
				// Request code 1 is the one onActivityResult matches before inserting the new
				// comment.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 设置下拉刷新上拉加载
	 * 
	 * @param lv
	 */
	private void setPullStyleForListView(ZrcListView lv) {
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		SimpleHeader _header = new SimpleHeader(this);
		/** 设置标题字体颜色 */
		_header.setTextColor(0xff0066aa);
		_header.setCircleColor(0xff33bbee);
		lv.setHeadable(_header);
		// 设置加载更多的样式（可选）
		SimpleFooter _footer = new SimpleFooter(this);
		_footer.setCircleColor(0xff33bbee);
		lv.setFootable(_footer);

		// 设置列表项出现动画（可选）
		lv.setItemAnimForTopIn(R.anim.topitem_in);
		lv.setItemAnimForBottomIn(R.anim.bottomitem_in);
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		// For example, page 1 gives "?page=1&pageSize=30", which is appended after the post id and
		// "/comment".
		String uri = "?page=" + page + "&pageSize=30";
		HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		// Both cache expiries are zero, so a refresh does not get an earlier cached response and
		// newly posted comments appear.
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);
		
		_http.send(HttpRequest.HttpMethod.GET, "http://app.circle-api.example:81/circlepost/" + shareId + "/comment" + uri,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// When status is false the list stays as it was, and only the refresh
							// indicator is stopped.
							if (jsonObject.getBoolean("status")) {
								JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
								List<CommonentView> _datas = new ArrayList<CommonentView>();
								Gson _gson = new Gson();
								int len = jsonArray.length();
								for (int i = 0; i < len; i++) {
									_datas.add(_gson.fromJson(jsonArray.getJSONObject(i).toString(), CommonentView.class));
								}
								// The fetched list replaces the old one, so a comment inserted
								// locally by onActivityResult is dropped on the next refresh
								// unless the server returns it.
								commentAdapter.setDatas(_datas);
								commentAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
						}
						// Runs after parse errors too, so the header never stays spinning on bad
						// JSON; a network failure ends it in onFailure.
						mLvComments.setRefreshSuccess();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A request failure also ends the refresh header, here with an empty
						// message.
						mLvComments.setRefreshSuccess("");
					}
				});

	}

	/**
	 * Adapter over _listData; the list is public so onActivityResult can insert a comment into it
	 * directly.
	 */
	public class CommentAdapter extends BaseAdapter {

		public List<CommonentView> _listData = new ArrayList<CommonentView>();

		private LayoutInflater inflater;

		public CommentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setDatas(List<CommonentView> datas) {
			_listData = datas;
		}

		public int getCount() {
			// The null checks cover setDatas being given null, which would otherwise make the list
			// report a crash instead of zero rows.
			return null == _listData ? 0 : _listData.size();
		}

		public Object getItem(int position) {
			return null == _listData ? null : _listData.get(position);
		}

		public long getItemId(int position) {
			return _listData == null ? 0 : position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.comment_item, null);
				holder.userImages = (SimpleDraweeView) convertView.findViewById(R.id.user_images);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ivPraise = (CheckBox) convertView.findViewById(R.id.iv_praise);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.iv_landlord = (ImageView) convertView.findViewById(R.id.iv_landlord);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Without a "mode" extra the name comes from the nested user object, so getUser() must
			// be non-null for every row; with the extra it comes from the comment's own fields.
			if (!getIntent().hasExtra("mode")) {
				holder.tvName.setText(_listData.get(position).getUser().getNickName() == null ? "" : _listData.get(position)
						.getUser().getNickName());
			} else {
				holder.tvName.setText(_listData.get(position).getNickName() == null ? "" : _listData.get(position)
						.getNickName());
			}
			holder.tvContent.setText(_listData.get(position).getContent() == null ? "" : _listData.get(position)
					.getContent());
			holder.tvTime.setText(TimeUtils.getFormerlyTime(_listData.get(position).getCreateTime()));
			// Both branches set visibility because a recycled row keeps whatever visibility its
			// previous comment left.
			if (_listData.get(position).isLandlord()) {
				holder.iv_landlord.setVisibility(View.VISIBLE);
			} else {
				holder.iv_landlord.setVisibility(View.GONE);
			}

			if (!getIntent().hasExtra("mode")) {
				// The avatar URL is the image host, then headUrl, then "!avatar"; a null URI
				// clears the picture a recycled row might still show.
				if (_listData.get(position).getUser().getHeadUrl() != null) {
					holder.userImages.setImageURI(Uri.parse("http://image-cdn.example"
							+ _listData.get(position).getUser().getHeadUrl() + "!avatar"));
				} else {
					holder.userImages.setImageURI((Uri) null);
				}
			} else {
				if (_listData.get(position).getHeadUrl() != null) {
					holder.userImages.setImageURI(Uri.parse("http://image-cdn.example"
							+ _listData.get(position).getHeadUrl() + "!avatar"));
				} else {
					holder.userImages.setImageURI((Uri) null);
				}
			}

			holder.ivPraise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

		private final class ViewHolder {
			private SimpleDraweeView userImages;
			private TextView tvName;
			private TextView tvTime;
			private CheckBox ivPraise;
			private TextView tvContent;
			private ImageView iv_landlord;
		}

	}

	/**
	 * 评论返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 1 is handled; setResult passes success on to the starter
		// of this screen even when no comment extra came back.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				setResult(RESULT_OK);
				if (data.hasExtra("commonentView")) {
					isNeedUpdate = true;
					CommonentView commonentView = (CommonentView) data.getExtras().getSerializable("commonentView");
					// Putting the comment at index 0 shows it first without fetching the list
					// again.
					commentAdapter._listData.add(0, commonentView);
					commentAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

}
