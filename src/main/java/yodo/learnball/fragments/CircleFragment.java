package yodo.learnball.fragments;

import yodo.learnball.utils.PreferenceUtil;

/**
 * 圈子：我的圈子（所在位置附近的帖子）
 */
public class CircleFragment extends AllFragment {

	@Override
	protected String getUrl() {
		PreferenceUtil _pref = PreferenceUtil.getInstance(getActivity());
		return super.getUrl() + "lat=" + _pref.getMyCircleLocationLat() + "&lng=" + _pref.getMyCircleLocationLng() + "&";
	}

	/**
	 * 我的圈子位置改变后重新加载
	 */
	public void setAddress() {
		setCategroyId(categoryId);
	}
}
