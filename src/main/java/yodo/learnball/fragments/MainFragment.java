/*
 * Home screen fragment with five sport tiles; tapping one opens NewsListActivity for that sport's
 * category. The category comes from the application-wide category list and is passed as a
 * serializable extra. onCreateView registers this fragment as the click listener for every tile.
 * onClick maps the tile id to a list index, and jumpToNewsActivity builds and starts the intent
 * with a slide-in animation.
 */
package yodo.learnball.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import yodo.learnball.R;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.main.NewsListActivity;

public class MainFragment extends Fragment implements View.OnClickListener {
	private LinearLayout mRlFootBall;
	private LinearLayout mRlBasketBall;
	private LinearLayout mRlTennis;
	private LinearLayout mRlYumao;
	private LinearLayout mRlPingPong;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		mRlFootBall = (LinearLayout) view.findViewById(R.id.rl_football);
		mRlFootBall.setOnClickListener(this);
		mRlBasketBall = (LinearLayout) view.findViewById(R.id.rl_basketball);
		mRlBasketBall.setOnClickListener(this);
		mRlTennis = (LinearLayout) view.findViewById(R.id.rl_tennis);
		mRlTennis.setOnClickListener(this);
		mRlYumao = (LinearLayout) view.findViewById(R.id.rl_yumao);
		mRlYumao.setOnClickListener(this);
		mRlPingPong = (LinearLayout) view.findViewById(R.id.rl_pingpong);
		mRlPingPong.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The argument is the index into the category list
		switch (v.getId()) {
		case R.id.rl_football:
			jumpToNewsActivity(0);
			break;
		case R.id.rl_basketball:
			jumpToNewsActivity(1);
			break;
		case R.id.rl_pingpong:
			jumpToNewsActivity(4);
			break;
		case R.id.rl_yumao:
			jumpToNewsActivity(3);
			break;
		case R.id.rl_tennis:
			jumpToNewsActivity(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * When the shared list is null or empty, the intent carries an empty bundle and the activity
	 * gets no category. A non-empty list must hold at least five entries, since the ping-pong tile
	 * requests index 4.
	 */
	private void jumpToNewsActivity(int position){
		Intent intent = new Intent(getActivity(), NewsListActivity.class);
		Bundle bundle = new Bundle();
		if (LearnBallApplication.mCategoryList != null
				&& LearnBallApplication.mCategoryList.size() != 0) {
			bundle.putSerializable("category", LearnBallApplication.mCategoryList.get(position));
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// Must follow startActivity so the animation applies to that transition.
		getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
