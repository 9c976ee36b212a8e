/*
 * First step of sign-up: validates a phone number, asks the server to send a verification code,
 * and locks the request button behind a 60-second countdown once the server reports success.
 * Submitting posts the phone and typed code for checking. A true status opens RegisterActivity
 * with the phone and the uuid from the response's data object. Both actions pass through
 * isCheckData, so neither request is sent without a number that checkPhone accepts.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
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
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.utils.ToastUtil;

public class RegisterCodeActivity extends BaseActivity {
	// 手机号输入框
	@ViewInject(R.id.ed_regist_uasename)
	private EditText mEtUserName;
	// 验证码输入框
	@ViewInject(R.id.ed_validy)
	private EditText mEtValidy;
	
	/**
	 * Created only after a successful code request; it is null until then, which onDestroy checks.
	 */
	private MyCount myCount;
	
	@ViewInject(R.id.tv_get_validy)
	private TextView tv_get_validy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register_code);
		ViewUtils.inject(this);
		
		// Added to the shared activity list so RegisterActivity's cancel path can finish this
		// screen too.
		LearnBallApplication.activityS.add(this);

		getTitleActionBar().setTitle("获取验证码");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						finish();
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no tick or finish callback updates the button after the activity is
		// gone.
		if (myCount != null) {
			myCount.cancel();
		}
	}

	@OnClick({ R.id.tv_get_validy,R.id.btn_submit })
	private void clickEvent(View v) {

		switch (v.getId()) {
		case R.id.tv_get_validy:

			// While a countdown runs the button is disabled, so no second code request can start.
			if (isCheckData()) {

				getCode();

			}

			break;
		case R.id.btn_submit:

			if (isCheckData()) {

				// The code field is checked here rather than in isCheckData, because requesting a
				// code needs only the phone number.
				if (mEtValidy.getText().toString().trim().length() > 0) {
					checkCode();
				} else {
					ToastUtil.showToast(getApplicationContext(), "请输入验证码");
				}
			}

			break;
		default:
			break;
		}
	}

	// 判断用户输入的数据是否合法
	private boolean isCheckData() {

		boolean _isCheck = false;

		if (mEtUserName.getText().toString().trim().length() <= 0) {

			ToastUtil.showToast(getApplicationContext(), "请输入手机号码");

		} else if (!checkPhone(mEtUserName.getText().toString())) {

			ToastUtil.showToast(getApplicationContext(), "请输入号码的正确格式");

		} else {

			_isCheck = true;

		}

		return _isCheck;
	}

	/**
	 * Each pattern is applied with matches(), so the whole string must fit one alternative; for
	 * example, "13812345678" is 13 followed by nine digits and passes pattern1.
	 */
	public static boolean checkPhone(String phoneNumber) {

		Pattern pattern1 = Pattern.compile("^13\\d{9}||15[8,9]\\d{8}$");
		Pattern pattern2 = Pattern.compile("^15\\d{9}||15[8,9]\\d{8}$");
		Pattern pattern3 = Pattern.compile("^18\\d{9}||15[8,9]\\d{8}$");

		Matcher m1 = pattern1.matcher(phoneNumber);
		Matcher m2 = pattern2.matcher(phoneNumber);
		Matcher m3 = pattern3.matcher(phoneNumber);

		return m1.matches() || m2.matches() || m3.matches();
	}
	

	// 获取验证码
	private void getCode() {

		showProgressDialog();
		RequestParams _params = new RequestParams();
		// The phone number and a fixed user type of 1 travel in the query string of this GET.
		String url = "?cellphone="+mEtUserName.getText().toString()+"&userType=1";

		HttpUtils _http = new HttpUtils();
		_http.send(HttpRequest.HttpMethod.GET, "http://api.server.example:81/reg/verificode"+url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.i("login success", responseInfo.result);

						
						try {

							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							if (jsonObject.getBoolean("status")) {

								// 60000 ms in total with 1000 ms ticks gives a countdown of about
								// 60 labelled seconds; the constructor disables the button at
								// once.
								myCount = new MyCount(60000, 1000);

								myCount.start();

							} else {

								ToastUtil.showToast(getApplicationContext(),
										jsonObject.getString("msg"));
							}

						} catch (JSONException e) {

						}

						dismissProgressDialog();

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						dismissProgressDialog();
					}
				});
	}

	// 校验用户输入的验证码
	private void checkCode() {

		showProgressDialog();

		RequestParams _params = new RequestParams();
		_params.addBodyParameter("cellphone", mEtUserName.getText().toString());
		_params.addBodyParameter("code", mEtValidy.getText().toString());
		_params.addBodyParameter("userType","1");

		HttpUtils _http = new HttpUtils();

		_http.send(HttpRequest.HttpMethod.POST, "http://api.server.example:81/reg/checkcode",_params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("login success", responseInfo.result);
                     
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);

							if (jsonObject.getBoolean("status")) {

								Intent intent = new Intent(RegisterCodeActivity.this,
										RegisterActivity.class);

								intent.putExtra("phone", mEtUserName.getText()
										.toString());
								
								// Throws JSONException if data or uuid is missing; then nothing
								// opens and only the progress dialog is closed.
								intent.putExtra("uuid", jsonObject.getJSONObject("data").getString("uuid"));

								startActivity(intent);

							} else {

								ToastUtil.showToast(getApplicationContext(),
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {

						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						dismissProgressDialog();

					}
				});
	}

	/**
	 * Drives the get-code button: it is greyed and disabled from construction until onFinish
	 * restores its red background, white text and label.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);

			tv_get_validy.setEnabled(false);
			tv_get_validy.setTextColor(Color.rgb(114, 114, 114));
			tv_get_validy.setBackgroundColor(Color.rgb(227, 227, 227));

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Whole seconds by integer division; for example, 59400 ms left shows 59s.
			tv_get_validy.setText(millisUntilFinished / 1000 + "s后再次获取");
		}

		@Override
		public void onFinish() {

			tv_get_validy.setEnabled(true);
			tv_get_validy.setText("获取验证码");
			tv_get_validy.setTextColor(Color.rgb(255, 255, 255));
			tv_get_validy.setBackgroundColor(Color.rgb(246, 65, 65));
		}

	}

}
