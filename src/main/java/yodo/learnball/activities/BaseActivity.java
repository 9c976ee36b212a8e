/*
 * Base screen for the app's activities. Each instance is listed in
 * LearnBallApplication.activityList from onCreate until onDestroy. Each screen gets one title bar
 * and one progress dialog, both created on first request. Helper methods wrap toasts and a network
 * check.
 */
package yodo.learnball.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import yodo.learnball.utils.ToastUtil;
import yodo.learnball.widght.CustomProgressDialog;
import yodo.learnball.widght.TitleActionBar;

public class BaseActivity extends FragmentActivity {

	private TitleActionBar mTitleActionBar;
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so a screen stays listed for its whole life.
		LearnBallApplication.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		LearnBallApplication.activityList.remove(this);
		super.onDestroy();
	}

	/** A plain View as in the SDK the screens were written for, so passing it on is not ambiguous. */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/** Made on first use, so call it after setContentView. */
	public TitleActionBar getTitleActionBar() {
		if (mTitleActionBar == null) {
			mTitleActionBar = new TitleActionBar(this);
		}
		return mTitleActionBar;
	}

	public void showProgressDialog() {
		// One dialog per screen, reused by every later show. dismissProgressDialog does nothing if
		// no dialog was ever shown.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
		mProgressDialog.onStart();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.onStop();
		}
	}

	public void showToast(String msg) {
		ToastUtil.showToast(this, msg);
	}

	/**
	 * True only when an active network exists and reports itself available. When there is no
	 * active network, getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isNetworkAvaliable(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
