/*
 * Lists circle posts of one type, chosen by categoryId (0 for all types). The fragment stays
 * registered on EventBus for its whole life. It builds a CirclePostAdapter on a pull-to-refresh
 * list and loads getUrl. setCategroyId and the refresh message reload from page 1, and subclasses
 * change the query by overriding getUrl.
 */
package yodo.learnball.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import yodo.learnball.R;
import yodo.learnball.adapters.CirclePostAdapter;

import zrc.widget.ZrcListView;

/**
 * 圈子：全部帖子
 */
public class AllFragment extends BaseFragment {

	private CirclePostAdapter mAdapter;

	protected int categoryId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before onCreateView, so an event can arrive before mAdapter
		// exists; setCategroyId checks for that.
		EventBus.getDefault().register(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ZrcListView _listView = (ZrcListView) inflater.inflate(R.layout.common_zrc_list, null);
		mAdapter = new CirclePostAdapter(getActivity(), _listView);
		mAdapter.load(getUrl());
		return _listView;
	}

	/**
	 * 按帖子类型重新加载（0 为全部类型）
	 */
	public void setCategroyId(int categoryId) {
		this.categoryId = categoryId;
		if (mAdapter != null) {
			mAdapter.load(getUrl());
		}
	}

	protected String getUrl() {
		// For example, categoryId 2 gives "circlepost?type=2&", to which the page parameters are
		// then appended.
		return "http://app.server.example:81/circlepost?type=" + categoryId + "&";
	}

	/**
	 * 评论后刷新评论数
	 */
	public void onEventMainThread(String msg) {
		if (msg.equals("needToRefreshPraiseNumber")) {
			setCategroyId(categoryId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
