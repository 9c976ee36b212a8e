/*
 * Lets the signed-in user change their password. The save button in the title bar first runs local
 * checks, then posts the old and new password with the shared cookie store, so the request carries
 * the current session. When the JSON reply has a true "status", the stored user name and password
 * are cleared, each tracked activity whose class is not MainActivity is finished, and
 * LoginActivity is opened so the user signs in again. A progress dialog is shown before the
 * request and dismissed in both callbacks.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.MainActivity;
import yodo.learnball.utils.PreferenceUtil;
import yodo.learnball.utils.ToastUtil;

// 修改密码界面
public class UpdatePasswordActivity extends BaseActivity {

	@ViewInject(R.id.tv_phone)
	private TextView mTvPhone;

	@ViewInject(R.id.ed_old_password)
	private EditText mEtOldPassord;

	@ViewInject(R.id.ed_new_password)
	private EditText mEtNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("修改密码");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		getTitleActionBar().setRightTvCkick("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is sent only when every local check passes, so invalid input never
				// reaches the network.
				if (isCheckData()) {

					updatePassword();
				}
			}
		});

		// Shows the user name stored in preferences; this screen never edits it.
		mTvPhone.setText(PreferenceUtil.getInstance(getApplicationContext())
				.getUserName());
	}

	//判断新旧密码是不是合理
	private boolean isCheckData() {
		// Checks run in a fixed order and stop at the first failure, one toast each: old password
		// empty, new password empty, new password shorter than six, new password equal to old.
		boolean ischeck = false;
		if (mEtOldPassord.getText().toString().trim().length() <= 0) {
			ToastUtil
					.showToast(getApplicationContext(), "请输入旧密码");
		} else {
			if (mEtNewPassword.getText().toString().trim().length() <= 0) {
				ToastUtil.showToast(getApplicationContext(),
						"请输入新密码");
			} else {
				// Length counts the trimmed text, so "abc12" with spaces around it counts 5 and is
				// rejected, while "abc123" passes.
				if (mEtNewPassword.getText().toString().trim().length() < 6) {
					ToastUtil
							.showToast(getApplicationContext(),
									"密码长度在6位及以上");
				} else {
					if (mEtOldPassord.getText().toString()
							.equals(mEtNewPassword.getText().toString())) {
						ToastUtil.showToast(getApplicationContext(),
								"新密码不能和旧密码相同");
					} else {
						ischeck = true;
					}

				}
			}

		}

		return ischeck;
	}

	//修改密码接口
	private void updatePassword() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		// Both values are sent exactly as typed, without trimming.
		params.addBodyParameter("oldpassword", mEtOldPassord.getText()
				.toString());
		params.addBodyParameter("password", mEtNewPassword.getText().toString());

		HttpUtils http = new HttpUtils();
		// Reuses the cookie store held by HttpClickURL, so the server sees the same session that
		// the login request set up.
		http.configCookieStore(HttpClickURL.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, "http://api.ballcoach.example:81/pwd/reset", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);

							// A false status, or a missing "status" key (getBoolean then throws
							// JSONException), leaves the user on this screen with the fields
							// unchanged.
							if (json.getBoolean("status")) {
								PreferenceUtil.getInstance(getApplicationContext()).setUserName("");
								PreferenceUtil.getInstance(getApplicationContext()).setPassword("");

								// Iterates the application's shared activity list by index and
								// finishes each entry that is not a MainActivity, so after login
								// the user returns to the main screen.
								for (int i = 0; i < LearnBallApplication.activityList
										.size(); i++) {
									if (LearnBallApplication.activityList.get(i).getClass() != MainActivity.class) {
										LearnBallApplication.activityList.get(i)
												.finish();
									}
								}
								Intent intent = new Intent(getApplicationContext(),
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
						}
						// Sits after the try block, so the dialog closes whether the status was
						// true, false or the reply failed to parse.
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dismissProgressDialog();
					}
				});
	}
}
