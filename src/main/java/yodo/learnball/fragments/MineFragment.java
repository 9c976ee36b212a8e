/*
 * Shows the user's personal-center screen. It switches between a logged-out panel and a logged-in
 * panel, then fills the logged-in panel from the server with nickname, avatar, balance, one row
 * per child and a coach-status label. getUserInfo is the hub of the file: it runs at startup when
 * logged in, 1.5 s after a pull-to-refresh, when another screen returns result code 1, and after a
 * child is deleted. userinfoView and childId carry state between the click handlers, dialogs and
 * network callbacks. A "logout" receiver is registered in onActivityCreated and unregistered in
 * onDestroy, and it resets the panels when a logout is broadcast.
 */
package yodo.learnball.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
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

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.mine.AboutActivity;
import yodo.learnball.activities.mine.ApplyTeacherActivity;
import yodo.learnball.activities.mine.BabyInfoActivity;
import yodo.learnball.activities.mine.FeedBackActivity;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.activities.mine.ModifyTeacherInfoActivity;
import yodo.learnball.activities.mine.MyCollectActivity;
import yodo.learnball.activities.mine.MyInviationActivity;
import yodo.learnball.activities.mine.MyMessageActivity;
import yodo.learnball.activities.mine.MyStudentsActivity;
import yodo.learnball.activities.mine.PersonalHomeActivity;
import yodo.learnball.model.ChildrenView;
import yodo.learnball.model.UserInfoView;
import yodo.learnball.utils.PreferenceUtil;
import yodo.learnball.utils.ToastUtil;
import yodo.learnball.widght.CircleRefreshLayout;
import yodo.learnball.widght.CustomProgressDialog;

/**
 * 我的个人中心
 */
public class MineFragment extends Fragment {

	/**
	 * Pull-to-refresh container. Its refreshing callback schedules getUserInfo, and both outcomes
	 * of that request call finishRefreshing to stop the indicator.
	 */
	@ViewInject(R.id.refresh_layout)
	private CircleRefreshLayout mRefreshLayout;

	@ViewInject(R.id.ivLogo)
	private SimpleDraweeView mIvLogo;

	@ViewInject(R.id.tvUserName)
	private TextView mTvUserName;

	@ViewInject(R.id.tvLogin)
	private TextView mTvLogin;

	// 未登录
	@ViewInject(R.id.ll_notlogin)
	private LinearLayout mLlnotLogin;

	// 登陆成功
	@ViewInject(R.id.ll_logined)
	private LinearLayout mLlLogined;

	@ViewInject(R.id.tvBalance)
	private TextView mTvBalance;

	@ViewInject(R.id.tv_teacher)
	private TextView mTvTeacher;

	@ViewInject(R.id.ll_isTeacher)
	private LinearLayout mLlTeacher;

	/**
	 * Built lazily and then reused. Both the business-cooperation case and showLoginDialog create
	 * it only while it is still null.
	 */
	private AlertDialog mDlgExit;
	/**
	 * Delete-child confirmation dialog, built on the first long press and reused after that. Its
	 * confirm button calls removeChildInfo, which reads childId at the moment of the click.
	 */
	private AlertDialog mDlgDel;
	/**
	 * Holds one row per child. getUserInfo empties it before adding rows, so repeated refreshes do
	 * not duplicate entries.
	 */
	@ViewInject(R.id.line_baby)
	private LinearLayout line_baby;
	private TextView tv_addbaby;
	/**
	 * The profile last parsed by getUserInfo. It stays null until the first successful response,
	 * so the settings and coach cases in clickEvent check it before use.
	 */
	UserInfoView userinfoView;

	/**
	 * Id of the child last long-pressed. removeChildInfo sends it as the childId body parameter.
	 */
	private int childId = 0;
	public CustomProgressDialog mCusmProgressDialog;

	/**
	 * Set when a pull-to-refresh starts and never reset here. While it is true, a code 410
	 * response also opens LoginActivity instead of only switching panels.
	 */
	private boolean isPull = false;

	/**
	 * onCreateView runs before this, so every injected view field is already bound when initView
	 * and the refresh listener touch them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerBroadcastReceiver();
		initView();

		mRefreshLayout.setOnRefreshListener(
				new CircleRefreshLayout.OnCircleRefreshListener() {
					@Override
					public void completeRefresh() {

					}

					@Override
					public void refreshing() {
						isPull = true;
						// getUserInfo runs 1500 ms after the pull begins. The indicator keeps
						// spinning until one of the request's callbacks calls finishRefreshing.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getUserInfo();
							}
						}, 1500);

					}
				});
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// the container. ViewUtils.inject then fills every @ViewInject field and binds the
		// @OnClick handler on this view.
		View _view = inflater.inflate(R.layout.fragment_mine, null);
		ViewUtils.inject(this, _view);
		return _view;
	}

	/**
	 * Picks the panel from the application-wide login flag. Only the logged-in branch makes a
	 * network request, so a logged-out user sees the login prompt without any server call.
	 */
	private void initView() {
		if (LearnBallApplication.isLogin()) {
			mLlLogined.setVisibility(View.VISIBLE);
			mLlnotLogin.setVisibility(View.GONE);
			line_baby.setVisibility(View.VISIBLE);
			getUserInfo();
		} else {
			mLlLogined.setVisibility(View.GONE);
			mLlnotLogin.setVisibility(View.VISIBLE);
			line_baby.setVisibility(View.GONE);
		}

	}


	/**
	 * An id in this list that matches no case leaves the switch without doing anything. Most cases
	 * launch with request code 1, but onActivityResult ignores request codes and branches only on
	 * the result code.
	 */
	@OnClick({R.id.ivSet, R.id.tvLogin, R.id.btn_myInviation, R.id.btnMyStudents, R.id.tv_teacher, R.id.rl_collect, R.id.rl_message, R.id.rl_feedback,
			R.id.rl_business_cooperation, R.id.rl_about_app, 2131427698, 2131427686})
	private void clickEvent(View v) {
		Intent intent;
		switch (v.getId()) {
			//修改个人信息
			case R.id.ivSet:
				intent = new Intent(getActivity(), PersonalHomeActivity.class);
				// PersonalHomeActivity gets the "userInfo" extra only after a profile has loaded.
				if (userinfoView != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("userInfo", userinfoView);
					intent.putExtras(bundle);
				}
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;

			// 跳转登录界面
			case R.id.tvLogin:
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;

			// 我的邀请
			case R.id.btn_myInviation:
				intent = new Intent(getActivity(), MyInviationActivity.class);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;

			//我的学生
			case R.id.btnMyStudents:

				startActivity(new Intent(getActivity(), MyStudentsActivity.class));

				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;

			//我是教练
			case R.id.tv_teacher:
				// Taps are ignored until the first profile has loaded, because the type decides
				// which screen opens.
				if (userinfoView == null) {
					break;
				}
				// Type 1 opens the application form. Type 4 opens coach editing, with the tutor's
				// id as "tutor_id". Any other type, such as 3, which getUserInfo labels as under
				// review, only shows a toast.
				if (userinfoView.getType() == 1) {
					intent = new Intent(getActivity(), ApplyTeacherActivity.class);
					startActivityForResult(intent, 6);
					getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				} else if (userinfoView.getType() == 4) {
					intent = new Intent(getActivity(), ModifyTeacherInfoActivity.class);
					intent.putExtra("tutor_id", userinfoView.getTutor().getTutor_id());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				} else {
					ToastUtil.showToast(getActivity(), "正在审核中!");
				}
				break;

			//我的收藏
			case R.id.rl_collect:

				intent = new Intent(getActivity(), MyCollectActivity.class);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;

			//我的消息
			case R.id.rl_message:

				intent = new Intent(getActivity(), MyMessageActivity.class);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;

			//意见反馈
			case R.id.rl_feedback:

				startActivity(new Intent(getActivity(), FeedBackActivity.class));

				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;
			// 商务合作
			case R.id.rl_business_cooperation:

				// The dialog is created once and shown again on later taps.
				if (mDlgExit == null) {
					AlertDialog.Builder _builder = new AlertDialog.Builder(getActivity());
					_builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call, so no call permission is involved.
							startActivity(new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:" + "000-0000-0000")));
						}
					});

					_builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

					_builder.setTitle("提示");
					_builder.setMessage("000-0000-0000");
					mDlgExit = _builder.create();

				}
				mDlgExit.show();
				break;
			// 关于app
			case R.id.rl_about_app:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
				break;
		}


	}


	/**
	 * Result code 1 repeats initView's panel switch and refetches only if still logged in. Result
	 * code 2 sets the cached type to 3 and the label to under review locally, without any request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//刷新数据
		if (resultCode == 1) {


			if (LearnBallApplication.isLogin()) {
				mLlLogined.setVisibility(View.VISIBLE);
				mLlnotLogin.setVisibility(View.GONE);
				line_baby.setVisibility(View.VISIBLE);
				getUserInfo();
			} else {
				mLlLogined.setVisibility(View.GONE);
				mLlnotLogin.setVisibility(View.VISIBLE);
				line_baby.setVisibility(View.GONE);

			}

		} else if (resultCode == 2) {
			userinfoView.setType(3);
			mTvTeacher.setText("审核中");
		}

	}

	private void getUserInfo() {


		// A fresh HttpUtils is created for each call. It shares the global cookie store, which
		// carries the login session, and the zero cache expiry makes every GET reach the server.
		final HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);

		_http.send(HttpRequest.HttpMethod.GET, "http://app.learnball.example:81/user/getUserInfo",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Log.i("useinfo", result.result);
						// The spinner stops before parsing, so it still stops if the JSON is
						// malformed and parsing throws.
						mRefreshLayout.finishRefreshing();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result.result);

							// The response carries a boolean "status". When it is true, "data" is
							// mapped to UserInfoView. When it is false, the integer "code" is
							// checked, and 410 is handled as a lost login.
							if (jsonObject.getBoolean("status")) {
								Gson gson = new Gson();
								userinfoView = gson.fromJson(jsonObject.getJSONObject("data").toString(), UserInfoView.class);

								// A null nickname is shown as an empty string, not the text
								// "null".
								mTvUserName.setText(userinfoView.getUserBasic().getNickName() == null ? "" : userinfoView.getUserBasic().getNickName());
								if (userinfoView.getUserBasic().getHeadUrl() != null) {
									// The relative head path is appended to the image host base
									// before being handed to the drawee view.
									mIvLogo.setImageURI(Uri.parse("http://images.learnball.example" + userinfoView.getUserBasic().getHeadUrl()));

								}

								//清除上次的数据
								if (line_baby.getChildCount() > 0) {
									line_baby.removeAllViews();
								}
								// A missing account object shows a balance of zero.
								if (userinfoView.getAccountBean() != null) {
									mTvBalance.setText("账户余额： ￥ " + userinfoView.getAccountBean().getBalance());
								} else {
									mTvBalance.setText("账户余额： ￥ 0");
								}


								// Each child gets a row inflated from common_babyinfo_item.
								// Because addView uses index 0, every new row goes first, so
								// children A, B, C are displayed as C, B, A.
								for (final ChildrenView childrenView : userinfoView.getChildren()) {


									View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_babyinfo_item, null);

									LinearLayout line_baby_info = (LinearLayout) view.findViewById(R.id.line_baby_info);
									ImageView roundImageView = (ImageView) view.findViewById(R.id.iv_logo);
									TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

									// Gender 1 gets the boy icon. Any other value, including 0,
									// gets the girl icon.
									if (childrenView.getGender() == 1) {
										roundImageView.setImageResource(R.drawable.personal_information_boy);
									} else {
										roundImageView.setImageResource(R.drawable.personal_information_girl);
									}
									tv_name.setText(childrenView.getName());

									// The child is passed as a Serializable with request code 1,
									// so a result code 1 from BabyInfoActivity triggers a refetch.
									line_baby_info.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(getActivity(), BabyInfoActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("children", childrenView);
											intent.putExtras(bundle);
											startActivityForResult(intent, 1);
										}
									});

									line_baby_info.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											// the dialog is reused, so remember which child was long-pressed
											childId = childrenView.getId();
											if (mDlgDel == null) {
												AlertDialog.Builder _builder = new AlertDialog.Builder(getActivity());
												_builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														removeChildInfo();

													}


												});
												_builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
													                    int id) {
													}
												});

												_builder.setTitle("温馨提醒");
												_builder.setMessage("是否删除该孩子信息?");
												mDlgDel = _builder.create();

											}
											mDlgDel.show();
											// Returning true consumes the long press, so the row's
											// click listener does not also fire.
											return true;
										}
									});
									line_baby.addView(view, 0);
								}

								// Type 4 shows the coach section, labelled as a coach. Type 3
								// hides it and shows under review. Every other type hides it and
								// offers to apply.
								if (userinfoView.getType() == 4) {
									mLlTeacher.setVisibility(View.VISIBLE);
									mTvTeacher.setText("我是教练");
								} else if (userinfoView.getType() == 3) {
									mLlTeacher.setVisibility(View.GONE);
									mTvTeacher.setText("正在审核中");
								} else {
									mLlTeacher.setVisibility(View.GONE);
									mTvTeacher.setText("申请当教练");
								}

							} else {

								//清空缓存
								if (jsonObject.getInt("code") == 410) {
									// For a lost login: remove the child rows, store user id 0,
									// clear the login flag and show the logged-out panel.
									// line_baby stays visible but empty. The login screen opens
									// only if this fetch came from a pull.
									if (line_baby.getChildCount() > 0) {
										line_baby.removeAllViews();
									}
									PreferenceUtil.getInstance(getActivity()).setUserid(0);
									LearnBallApplication.setIsLogin(false);
									line_baby.setVisibility(View.VISIBLE);
									mLlLogined.setVisibility(View.GONE);
									mLlnotLogin.setVisibility(View.VISIBLE);
									if (isPull) {
										Intent intent = new Intent(getActivity(), LoginActivity.class);
										startActivityForResult(intent, 1);
									}


								}
							}


						} catch (JSONException e) {
						}

					}


					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the message is logged and the spinner stops. The previously
						// shown data stays on screen.
						Log.i("userinfo", msg);
						mRefreshLayout.finishRefreshing();
					}

				});

	}

	private BroadcastReceiver broadcastReceiver;

	{
		// Created in an instance initializer, so the receiver exists before onActivityCreated
		// registers it.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Resets the panels the same way as the 410 branch, but leaves the stored user id
				// and the login flag as they are.
				if (intent.getAction().equals("logout")) {

					line_baby.removeAllViews();
					line_baby.setVisibility(View.VISIBLE);
					mLlLogined.setVisibility(View.GONE);
					mLlnotLogin.setVisibility(View.VISIBLE);
				}
			}
		};

	}

	/**
	 * Registers on the host activity with the same receiver instance that onDestroy unregisters.
	 * The two calls must stay paired.
	 */
	public void registerBroadcastReceiver() {
		IntentFilter intentLogOut = new IntentFilter();
		intentLogOut.addAction("logout"); // 只有持有相同的action的接受者才能接收此广播
		getActivity().registerReceiver(broadcastReceiver, intentLogOut);

	}


	private void showLoginDialog() {
		if (mDlgExit == null) {
			AlertDialog.Builder _builder = new AlertDialog.Builder(getActivity());
			_builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
				}
			});

			_builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			_builder.setTitle("提示");
			_builder.setMessage("您还没登录请先登录");
			mDlgExit = _builder.create();

		}
		mDlgExit.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	//删除孩子信息
	private void removeChildInfo() {
		// The id is sent as a string form field in a POST body.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("childId", childId + "");

		HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);
		_http.send(HttpRequest.HttpMethod.POST, "http://app.learnball.example:81/user/removeChildInfo", requestParams, new RequestCallBack<String>() {


			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// After a successful delete the whole profile is refetched, and the child rows
					// are rebuilt from the new data rather than one row being removed locally.
					if (jsonObject.getBoolean("status")) {
						getUserInfo();

					} else {
						// Code 410 sends the user to log in. Any other failure shows the server's
						// "msg" text as a toast.
						if (jsonObject.getInt("code") == 410) {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivityForResult(intent, 1);
							getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);

						} else {
							ToastUtil.showToast(getActivity(), jsonObject.getString("msg"));
						}
					}
				} catch (JSONException e) {
				}


			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

}
