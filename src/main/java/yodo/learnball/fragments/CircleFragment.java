/*
 * Narrows the circle list to posts near a saved location. getUrl adds the stored lat and lng, and
 * the stored address is shown above the inherited list. When an AddressModel arrives on EventBus,
 * the new place is saved in preferences and the list reloads. The EventBus registration made in
 * AllFragment also delivers these events.
 */
package yodo.learnball.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import yodo.learnball.R;
import yodo.learnball.eventbus.AddressModel;
import yodo.learnball.utils.PreferenceUtil;

/**
 * 圈子：我的圈子（所在位置附近的帖子）
 */
public class CircleFragment extends AllFragment {

	private TextView mTvAddress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout _view = (LinearLayout) inflater.inflate(R.layout.fragment_circle, null);
		mTvAddress = (TextView) _view.findViewById(R.id.tv_circle_address);
		mTvAddress.setText(PreferenceUtil.getInstance(getActivity()).getMyCircleLocationAddress());
		// The parent's list fills the space under the address, and it starts loading through this
		// class's getUrl.
		_view.addView(super.onCreateView(inflater, container, savedInstanceState), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return _view;
	}

	@Override
	protected String getUrl() {
		PreferenceUtil _pref = PreferenceUtil.getInstance(getActivity());
		// For example, lat 30.5 and lng 114.3 with type 0 give
		// "circlepost?type=0&lat=30.5&lng=114.3&".
		return super.getUrl() + "lat=" + _pref.getMyCircleLocationLat() + "&lng=" + _pref.getMyCircleLocationLng() + "&";
	}

	/**
	 * 我的圈子位置改变后重新加载
	 */
	public void setAddress() {
		// mTvAddress is set only in onCreateView, so this needs the view to have been created
		// first.
		mTvAddress.setText(PreferenceUtil.getInstance(getActivity()).getMyCircleLocationAddress());
		setCategroyId(categoryId);
	}

	/**
	 * 地图上选定的位置成为我的圈子
	 */
	public void onEventMainThread(AddressModel address) {
		PreferenceUtil _pref = PreferenceUtil.getInstance(getActivity());
		_pref.setMyCircleLocationAddress(address.getAddress());
		// Preferences keep the coordinates as text, so each double is converted to a String.
		_pref.setMyCircleLocationLat("" + address.getLat());
		_pref.setMyCircleLocationLng("" + address.getLng());
		setAddress();
	}
}
