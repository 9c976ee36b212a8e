/*
 * Runs the app's main tabbed screen. It switches four fragments inside one container with tab
 * buttons and shows the home fragment first. On creation it logs in automatically if a username
 * and password are stored, and it loads the category list into an application-wide list. The back
 * key opens a confirmation dialog that ends the whole process. Resume and pause are forwarded to
 * the analytics agent.
 */
package yodo.learnball.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.fragments.MainFragment;
import yodo.learnball.fragments.MineFragment;
import yodo.learnball.fragments.TeachChildCircleFragment;
import yodo.learnball.fragments.TeacherFragment;
import yodo.learnball.model.CategoryModel;
import yodo.learnball.model.UserInfoView;
import yodo.learnball.utils.PreferenceUtil;
import yodo.learnball.utils.ToastUtil;

public class MainActivity extends FragmentActivity {

	@ViewInject(R.id.btnIndex)
	private Button mBtnIndex;
	@ViewInject(R.id.btnTeacher)
	private Button mBtnTeacher;
	@ViewInject(R.id.btnTeachChildCircle)
	private Button mBtnTeachChildCircle;
	@ViewInject(R.id.btnMine)
	private Button mBtnMine;

	/**
	 * Only the home fragment is created in onCreate; the other three are created on the first tap
	 * of their tab and then reused, so a hidden tab keeps its fragment instance.
	 */
	private FragmentManager mFragMgr;
	private MainFragment mMainFrag;
	private TeacherFragment mTeacherFrag;
	private TeachChildCircleFragment mTeachChildCircleFrag;
	private MineFragment mMineFrag;

	/**
	 * Built on the first back press and reused on every later one.
	 */
	private AlertDialog mDlgExit;

	/**
	 * Read from preferences in onCreate and sent as the login body by autoLogin.
	 */
	private String mUsername;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		// 初始化
		mFragMgr = getSupportFragmentManager();
		mMainFrag = new MainFragment();
		showFragment(mMainFrag);
		mBtnIndex.setSelected(true);

		mUsername = PreferenceUtil.getInstance(getApplicationContext())
				.getUserName();
		mPassword = PreferenceUtil.getInstance(getApplicationContext())
				.getPassword();

		// Auto-login runs only when both stored values are non-empty. The category fetch below
		// runs either way, so it never waits for or depends on login.
		if (mUsername.length() > 0 && mPassword.length() > 0) {
			autoLogin();
		}
		getCategory();

		// 友盟自动更新
		UmengUpdateAgent.update(this);
	}

	/**
	 * Handles all four tab buttons. It clears the selected state on every tab, then marks only the
	 * tapped one, so exactly one tab looks active.
	 */
	@OnClick({ R.id.btnIndex, R.id.btnTeacher, R.id.btnTeachChildCircle,
			R.id.btnMine })
	private void eventClickTabBtns(View v) {
		mBtnIndex.setSelected(false);
		mBtnTeacher.setSelected(false);
		mBtnTeachChildCircle.setSelected(false);
		mBtnMine.setSelected(false);

		v.setSelected(true);
		switch (v.getId()) {
		case R.id.btnIndex:
			showFragment(mMainFrag);
			break;
		case R.id.btnTeacher:
			// For example, the first Teacher tap creates TeacherFragment and showFragment adds it
			// to flContent; later taps find it already added and only show it.
			if (mTeacherFrag == null) {
				mTeacherFrag = new TeacherFragment();
			}
			showFragment(mTeacherFrag);
			break;
		case R.id.btnTeachChildCircle:
			if (mTeachChildCircleFrag == null) {
				mTeachChildCircleFrag = new TeachChildCircleFragment();
			}
			showFragment(mTeachChildCircleFrag);
			break;
		case R.id.btnMine:
			if (mMineFrag == null) {
				mMineFrag = new MineFragment();
			}
			showFragment(mMineFrag);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides every fragment the manager holds, then shows frag, adding it first if needed.
	 * Fragments are hidden rather than removed, so their views stay alive between tab switches.
	 * The null check covers a manager that returns no list.
	 */
	private void showFragment(Fragment frag) {
		// 切换显示的fragment
		FragmentTransaction trans = mFragMgr.beginTransaction();
		// 隐藏所有的Fragment
		List<Fragment> fragments = mFragMgr.getFragments();
		if (fragments != null) {
			int size = fragments.size();
			for (int i = 0; i < size; i++) {
				trans.hide(fragments.get(i));
			}
		}

		if (frag.isAdded()) {
			trans.show(frag).commit();
		} else {
			trans.add(R.id.flContent, frag, null);
			trans.commit();
		}
	}

	// 自动登录
	private void autoLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginName", mUsername);
		params.addBodyParameter("password", mPassword);
		// Fixed client identifiers sent with every login, along with a model string built from the
		// manufacturer and OS release.
		params.addBodyParameter("osType", "2");
		params.addBodyParameter("idClientType", "1");
		params.addBodyParameter("model", Build.MANUFACTURER + " "
				+ Build.VERSION.RELEASE);
		params.addBodyParameter("deviceToken", "test-token");
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://server.example:81/login",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("login success", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								// After a true status, the cookie store of this HttpUtils client
								// is kept in HttpClickURL.cookieStore. That is why http is final
								// and captured by the callback.
								HttpClickURL.cookieStore = ((DefaultHttpClient) http.getHttpClient()).getCookieStore();
								LearnBallApplication.setIsLogin(true);

								// 获取用户的 我的教室的所在位置
								Gson gson = new Gson();
								// The data object is mapped to UserInfoView. Its address and
								// coordinates are written to preferences, with lat and lng turned
								// into strings by concatenation, and are also set on
								// LearnBallApplication.
								UserInfoView userinfoView = gson.fromJson(
										jsonObject.getJSONObject("data")
												.toString(), UserInfoView.class);

								PreferenceUtil
										.getInstance(getApplicationContext())
										.setMyCircleLocationAddress(
												userinfoView.getUserAddress()
														.getAddress());
								PreferenceUtil
										.getInstance(getApplicationContext())
										.setMyCircleLocationLat(
												""
														+ userinfoView
																.getUserAddress()
																.getLat());
								PreferenceUtil
										.getInstance(getApplicationContext())
										.setMyCircleLocationLng(
												""
														+ userinfoView
																.getUserAddress()
																.getLng());

								LearnBallApplication.setAddress(userinfoView.getUserAddress().getAddress());
								LearnBallApplication.setLat(userinfoView.getUserAddress().getLat());
								LearnBallApplication.setLng(userinfoView.getUserAddress().getLng());

							} else {
								// A false status shows the server's msg as a toast. A
								// JSONException or an HTTP failure changes nothing and shows
								// nothing.
								ToastUtil.showToast(getApplicationContext(),
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	private void getCategory() {
		// category_a=1000&category_b=0&category_c=0
		String uri = "?category_a=1000&category_b=0&category_c=0";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://server.example:81/tutor/category" + uri,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("login success", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("status")) {

								JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("categoryResult");
								// The shared list is cleared before it is refilled, so a repeat
								// fetch replaces the entries instead of appending to them. Each
								// array element is parsed into a CategoryModel one at a time.
								LearnBallApplication.mCategoryList.clear();
								for(int i = 0, length = jsonArray.length();i<length;i++){
									CategoryModel category = new Gson().fromJson(jsonArray.getJSONObject(i).toString(),CategoryModel.class);
									LearnBallApplication.mCategoryList.add(category);
								}


							} else {
								ToastUtil.showToast(getApplicationContext(),
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDlgExit == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivity.this.finish();
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}

						});
				builder.setTitle("退出登录");
				builder.setMessage("您是否退出当前程序");
				mDlgExit = builder.create();
			}

			mDlgExit.show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track each time the screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
