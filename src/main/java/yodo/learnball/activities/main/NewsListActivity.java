/*
 * Lists news, optionally filtered by one category passed as the serializable "category" extra.
 * That category's name also becomes the title.
 */
package yodo.learnball.activities.main;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.adapters.JsonListAdapter;
import yodo.learnball.model.CategoryModel;

import zrc.widget.ZrcListView;

/**
 * 某一球类的资讯列表
 */
public class NewsListActivity extends BaseActivity {

	@ViewInject(R.id.lv_list)
	private ZrcListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zrc_list);
		ViewUtils.inject(this);
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The suffix must end in "?" or "&" so that page parameters can follow. For example,
		// category id 3 gives "?categoryId=3&", and page 1 then requests
		// "news?categoryId=3&page=1&pageSize=10".
		String _uri = "?";
		if (getIntent().hasExtra("category")) {
			CategoryModel _category = (CategoryModel) getIntent().getExtras().getSerializable("category");
			getTitleActionBar().setTitle(_category.getName());
			_uri = "?categoryId=" + _category.getId() + "&";
		} else {
			getTitleActionBar().setTitle("资讯");
		}
		// Rows show the "title" field, and load-more is enabled.
		new JsonListAdapter(this, mListView, "title", true).load("http://app.server.example:81/news" + _uri);
	}
}
