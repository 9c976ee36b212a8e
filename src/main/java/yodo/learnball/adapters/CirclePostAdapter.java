/*
 * Renders circle posts from the JSON rows that JsonListAdapter loads. Each row adds the author's
 * avatar, a relative time, a comment count and up to three pictures. It reuses the parent's
 * paging, refresh and text helper, and registers itself as the list's item click handler, so
 * tapping a post opens CommentActivity with its id. Controls inside a row open the full picture
 * set or send a collect request, whose server message is shown as a toast.
 */
package yodo.learnball.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.circle.CommentActivity;
import yodo.learnball.activities.circle.ImagesCircleActivity;
import yodo.learnball.utils.TimeUtils;
import yodo.learnball.utils.ToastUtil;

import zrc.widget.ZrcListView;

/**
 * 圈子帖子列表（我的圈子、全部、我的帖子共用）
 */
public class CirclePostAdapter extends JsonListAdapter implements ZrcListView.OnItemClickListener {

	/**
	 * One slot per thumbnail; a post with more pictures than slots shows only the first three.
	 */
	private static final int[] IMAGE_IDS = { R.id.iv_image1, R.id.iv_image2, R.id.iv_image3 };

	public CirclePostAdapter(Activity activity, ZrcListView listView) {
		// Uses the "title" key and load-more like other paged lists. getView below replaces the
		// parent's row layout.
		super(activity, listView, "title", true);
		listView.setOnItemClickListener(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.circle_post_item, null);
		}
		final JSONObject _post = _listData.get(position);
		JSONObject _user = _post.optJSONObject("user");
		// An empty avatar path sets a null URI, which clears any image left over from a recycled
		// row.
		String _headUrl = text(_user, "headUrl");
		((SimpleDraweeView) convertView.findViewById(R.id.iv_head)).setImageURI(_headUrl.length() > 0 ? Uri
				.parse("http://image-cdn.example" + _headUrl + "!avatar") : null);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(text(_user, "nickName"));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeUtils.getFormerlyTime(text(_post, "createTime")));
		TextView _tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		_tvTitle.setText(text(_post, "title"));
		// An empty title hides the view so no blank line remains.
		_tvTitle.setVisibility(text(_post, "title").length() > 0 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(text(_post, "content"));
		((TextView) convertView.findViewById(R.id.tv_comment_count)).setText("评论 " + _post.optInt("commentCount"));

		final String _images = text(_post, "pics");
		// Picture paths are joined by "#". For example, "/a.jpg#/b.jpg" gives two paths, so slots
		// 1 and 2 show and slot 3 is hidden.
		String[] _paths = _images.split("#");
		for (int i = 0; i < IMAGE_IDS.length; i++) {
			SimpleDraweeView _ivImage = (SimpleDraweeView) convertView.findViewById(IMAGE_IDS[i]);
			// The trim check is needed because splitting "" gives one empty element, which would
			// otherwise count as a picture.
			if (_images.trim().length() > 0 && i < _paths.length) {
				_ivImage.setImageURI(Uri.parse("http://image-cdn.example" + _paths[i]));
				_ivImage.setVisibility(View.VISIBLE);
			} else {
				_ivImage.setVisibility(View.GONE);
			}
		}
		// Listeners are set on every call, so a recycled row never keeps the previous post's data.
		convertView.findViewById(R.id.ll_images).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ImagesCircleActivity.class);
				// Passes the raw "#"-joined string, not the split array.
				intent.putExtra("images", _images);
				mActivity.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.tv_collect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect(_post.optString("id"));
			}
		});
		return convertView;
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, CommentActivity.class);
		// The post's id is sent under the key "shareId", the same key MyMessageActivity uses for a
		// message's postId.
		intent.putExtra("shareId", _listData.get(position).optString("id"));
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
	}

	private void collect(String id) {
		HttpUtils _http = new HttpUtils();
		// Carries the login cookies like the list requests. The two expiry settings of 0 turn off
		// cached responses.
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);
		_http.send(HttpRequest.HttpMethod.POST, "http://app.server.example:81/circlepost/" + id + "/collect",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A response without a "msg" string is ignored silently, as is a
							// failed request.
							ToastUtil.showToast(mActivity, new JSONObject(responseInfo.result).getString("msg"));
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}
}
