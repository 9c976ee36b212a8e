/*
 * Resets a forgotten password in three server steps. First a verification code is requested for
 * the phone number, which starts a 60-second countdown on the request button. Next the code is
 * posted for checking, and the reply supplies a uuid. That uuid, the phone number and the new
 * password are then posted to the reset endpoint. Each step is chained from the previous step's
 * success callback. Any failure shows the server's "msg" and stops the chain.
 */
package yodo.learnball.activities.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.utils.ToastUtil;

/**
 * 忘记密码界面
 */
public class FrorgetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.ed_uasename)
	private EditText mEtUsername;
	@ViewInject(R.id.ed_captcha)
	private EditText mEtValidy;// 验证码
	@ViewInject(R.id.ed_password)
	private EditText mEtPassword;
	@ViewInject(R.id.tv_get_captcha)
	private TextView mTvGetValidy;// 获取验证码

	/**
	 * Empty until checkCode succeeds; updatePassword sends it to tie the reset to the verified
	 * code.
	 */
	private String uuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("忘记密码");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FrorgetPasswordActivity.this.finish();

					}
				});

	}

	@OnClick({ R.id.btn_submit, R.id.tv_get_captcha })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Submitting needs a valid phone, a non-empty password and a non-empty code; checkCode
			// then continues to updatePassword on its own.
			if (isCheckData()) {
				if(mEtValidy.getText().toString().trim().length()>0){
				checkCode();
				}else{
					ToastUtil.showToast(getApplicationContext(), "请输入验证码");
				}
			}
			break;
		case R.id.tv_get_captcha:
			if (isCheckPhone()) {
				getCode();// 获取验证码

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查数据的合法性
	 */
	private boolean isCheckData() {
		// The empty-phone and empty-password branches fall through to the final return false. True
		// is returned only when every check passes.
		if (mEtUsername.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
		} else if (!checkPhone(mEtUsername.getText().toString())) {
			ToastUtil.showToast(getApplicationContext(), "请输入号码的正确格式");
			return false;
		} else if (mEtPassword.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入新密码");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 第一次检查电话号码是否正确
	 */
	private boolean isCheckPhone() {
		if (mEtUsername.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
		} else if (!checkPhone(mEtUsername.getText().toString())) {
			ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号码");
			return false;
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 验证手机格式：13、15、18开头的11位号码
	 */
	public static boolean checkPhone(String phone) {
		// The result is true when matches() succeeds for any of the three patterns. matches()
		// tests the whole input, e.g. "13812345678" fits the first pattern as 13 followed by nine
		// digits.
		String telRegex1 = "^13\\d{9}||15[8,9]\\d{8}$";
		String telRegex2 = "^15\\d{9}||15[8,9]\\d{8}$";
		String telRegex3 = "^18\\d{9}||15[8,9]\\d{8}$";
		Pattern p1 = Pattern.compile(telRegex1);
		Pattern p2 = Pattern.compile(telRegex2);
		Pattern p3 = Pattern.compile(telRegex3);
		Matcher m1 = p1.matcher(phone);
		Matcher m2 = p2.matcher(phone);
		Matcher m3 = p3.matcher(phone);
		return m1.matches() || m2.matches() || m3.matches();

	}

	/**
	 * 获取手机验证码
	 */
	private void getCode() {

		showProgressDialog();
		new RequestParams();
		// The phone text is joined into the query string as typed, with userType fixed at 1; the
		// same userType is posted by checkCode.
		String mUrl = "?cellphone=" + mEtUsername.getText().toString()
				+ "&userType=1";
		HttpUtils _http = new HttpUtils();
		_http.send(HttpRequest.HttpMethod.GET, "http://server.example:81/"
				+ "pwd/findback/verificode" + mUrl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("login success", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getBoolean("status")) {
						// The countdown starts only after the server accepts the request: 60000 ms
						// with a tick each 1000 ms.
						myCount = new MyCount(60000, 1000);
						myCount.start();
					} else {
						ToastUtil.showToast(
								FrorgetPasswordActivity.this
										.getApplicationContext(),
								jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
			}
		});
	}
	/**
	 * 验证验证码
	 */
	private void checkCode() {
		showProgressDialog();
		RequestParams _params = new RequestParams();
		_params.addBodyParameter("cellphone", mEtUsername.getText().toString());
		_params.addBodyParameter("code", mEtValidy.getText().toString());
		_params.addBodyParameter("userType", 1 + "");
		HttpUtils _http = new HttpUtils();
		_http.send(HttpRequest.HttpMethod.POST, "http://server.example:81/"
				+ "pwd/findback/checkcode", _params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								// The uuid is read from the nested "data" object and the reset
								// request is sent at once; a missing "data" or "uuid" throws into
								// the catch, and the reset is then skipped.
								uuid = jsonObject.getJSONObject("data")
										.getString("uuid");
								updatePassword();

							} else {
								ToastUtil
										.showToast(
												FrorgetPasswordActivity.this
														.getApplicationContext(),
												jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dismissProgressDialog();
					}
				});
	}
	/**更新密码*/
	private void updatePassword(){
		showProgressDialog();
		RequestParams _params = new RequestParams();
		_params.addBodyParameter("cellphone", mEtUsername.getText().toString());
		_params.addBodyParameter("password", mEtPassword.getText().toString());
		_params.addBodyParameter("uuid", uuid);
		HttpUtils _http = new HttpUtils();
		_http.send(HttpRequest.HttpMethod.POST, "http://server.example:81/"
				+ "pwd/findback/reset", _params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("login success", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								// The toast uses the application context, so it still shows after
								// the activity finishes.
								FrorgetPasswordActivity.this.finish();
								ToastUtil
								.showToast(
										FrorgetPasswordActivity.this
												.getApplicationContext(),
										"密码设置成功");
							} else {
								ToastUtil
										.showToast(
												FrorgetPasswordActivity.this
														.getApplicationContext(),
												jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Null until the first successful code request; onDestroy cancels it if it was set.
	 */
	private MyCount myCount;

	/** 获取验证码按钮的倒计时 */
	class MyCount extends CountDownTimer {
		/**
		 * Disables and greys the button as soon as the timer is built, before start() is called.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTvGetValidy.setEnabled(false);
			mTvGetValidy.setTextColor(Color.rgb(114, 114, 114));
			mTvGetValidy.setBackgroundColor(Color.rgb(227, 227, 227));

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, e.g. 59500 ms remaining shows "59s后再次获取".
			mTvGetValidy.setText(millisUntilFinished / 1000 + "s后再次获取");
		}

		@Override
		public void onFinish() {
			// Re-enables the button and restores its label and red background so a new code can be
			// requested.
			mTvGetValidy.setEnabled(true);
			mTvGetValidy.setText("获取验证码");
			mTvGetValidy.setTextColor(Color.rgb(255, 255, 255));
			mTvGetValidy.setBackgroundColor(Color.rgb(246, 65, 65));

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further ticks from updating the button after the activity is
		// destroyed.
		if (myCount != null) {
			myCount.cancel();
			myCount = null;
		}
	}
}
