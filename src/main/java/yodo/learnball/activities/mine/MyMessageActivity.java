/*
 * Lists messages about comments on the user's posts, each row titled by the sender's nickname,
 * with load-more disabled. Tapping a row opens CommentActivity for the post named by that
 * message's postId.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.circle.CommentActivity;
import yodo.learnball.adapters.JsonListAdapter;

import zrc.widget.ZrcListView;

/**
 * 我的消息（别人评论了我的帖子）
 */
public class MyMessageActivity extends BaseActivity implements ZrcListView.OnItemClickListener {

	@ViewInject(R.id.lv_list)
	private ZrcListView mListView;

	private JsonListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zrc_list);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("我的消息");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept as a field so onItemClick can read the tapped row's JSON from _listData.
		mAdapter = new JsonListAdapter(this, mListView, "fromNickName", false);
		// JsonListAdapter sets no item listener itself, so this activity handles taps.
		mListView.setOnItemClickListener(this);
		mAdapter.load("http://app.server.example:81/user/messages?");
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		Intent intent = new Intent(this, CommentActivity.class);
		// optString gives "" when the message has no postId, and that value is passed on as
		// shareId.
		intent.putExtra("shareId", mAdapter._listData.get(position).optString("postId"));
		startActivity(intent);
		// Called after startActivity so the slide-in animation applies to this transition.
		overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
	}
}
