/*
 * Lists the user's own circle posts in a pull-to-refresh list, under a title bar whose back button
 * closes the screen.
 */
package yodo.learnball.activities.circle;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.adapters.CirclePostAdapter;

import zrc.widget.ZrcListView;

/**
 * 我的帖子
 */
public class MyPostsActivity extends BaseActivity {

	@ViewInject(R.id.lv_list)
	private ZrcListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zrc_list);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("我的帖子");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter attaches itself to the list and starts loading page 1 at once. The URL ends
		// in "?" because page and pageSize are appended to it.
		new CirclePostAdapter(this, mListView).load("http://app.server.example:81/circlepost/mine?");
	}
}
