/*
 * Second step of sign-up: takes the phone number and uuid passed in as extras, checks the typed
 * password, its confirmation and the terms box, then posts them to the registration endpoint. On a
 * true status, the client's cookie store is kept in HttpClickURL.cookieStore, the user is marked
 * logged in, and the returned user id is saved to preferences. A dialog then offers to go on to
 * child details. Cancelling that dialog finishes every activity in LearnBallApplication.activityS,
 * so this screen and the code screen close together.
 */
package yodo.learnball.activities.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.model.UserInfoView;
import yodo.learnball.utils.PreferenceUtil;
import yodo.learnball.utils.ToastUtil;
import yodo.learnball.widght.CustomDialog;

public class RegisterActivity extends BaseActivity {
	// 密码输入框
	@ViewInject(R.id.ed_password)
	private EditText mEtPassword;
	// 确认密码输入框
	@ViewInject(R.id.ed_password_confirm)
	private EditText mEtPasswordComfirm;
	
	@ViewInject(R.id.cb_muses_clause)
	private CheckBox cb_muses_clause;
	
	CustomDialog.Builder mBuilder;
	
	/**
	 * Stays empty when the starting intent has no "phone" extra, and then an empty cellphone is
	 * posted; uuid below works the same way.
	 */
	private String phone="";
	
	private String uuid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register);

		// Kept in the shared list so the dialog's cancel button can finish this screen along with
		// RegisterCodeActivity, which adds itself the same way.
		LearnBallApplication.activityS.add(this);

		getTitleActionBar().setTitle("注册");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						finish();
					}
				});
		// Binds the @ViewInject fields and the @OnClick handler; the EditText and CheckBox fields
		// stay null until this runs.
		ViewUtils.inject(this);
		
		if(getIntent().hasExtra("phone")){
			phone=getIntent().getStringExtra("phone");
		}
		if(getIntent().hasExtra("uuid")){
			uuid=getIntent().getStringExtra("uuid");
		}
	}

	@OnClick({  R.id.btn_submit })
	private void clickEvent(View v) {

		switch (v.getId()) {
		case R.id.btn_submit:

			if (isCheckData()) {

				toRegister();

			}

			break;
		default:
			break;
		}
	}
  
	// 判断用户输入的数据是否合法
	private boolean isCheckData() {

		boolean _isCheck = false;

		// Checks run in order and only the first failure is toasted: blank after trimming, then
		// fewer than 6 characters counted untrimmed, then the terms box, then a mismatch with the
		// confirmation. For example, "12345" stops at the length check, while "123456" with
		// confirmation "123457" reaches the last check.
		if (mEtPassword.getText().toString().trim().length() <= 0) {

			ToastUtil.showToast(getApplicationContext(),
					R.string.inpunt_password_null);

		} else if (mEtPassword.getText().toString().length() < 6) {

			ToastUtil.showToast(getApplicationContext(),
					"密码长度不正确");

		} else if(!cb_muses_clause.isChecked()){
			ToastUtil.showToast(getApplicationContext(),
					"请先阅读并同意条款");
		} else if (!mEtPassword.getText().toString()
				.equals(mEtPasswordComfirm.getText().toString())) {

			ToastUtil.showToast(getApplicationContext(),
					"两次密码输入不一致");

		} else {

			_isCheck = true;

		}

		return _isCheck;
	}
	
	//注册
		private void toRegister() {

			showProgressDialog();

			RequestParams _params = new RequestParams();
			_params.addBodyParameter("cellphone",phone);
			_params.addBodyParameter("password",mEtPassword.getText().toString());
			_params.addBodyParameter("osType","2");
			_params.addBodyParameter("idClientType","1");
			_params.addBodyParameter("identityType","1");
			_params.addBodyParameter("deviceToken","");
			_params.addBodyParameter("model",Build.MANUFACTURER+" "+Build.VERSION.RELEASE);
			_params.addBodyParameter("uuid",uuid);
			_params.addBodyParameter("recommender","");
			
			// Final so the callback can read this client's cookie store after a successful
			// registration.
			final HttpUtils _http = new HttpUtils();

			_http.send(HttpRequest.HttpMethod.POST, "http://api.server.example:81/reg/reg", _params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							 try {
								 
								 		JSONObject jsonObject=new JSONObject(responseInfo.result);
								 	
										if (jsonObject.getBoolean("status")) {

											// Keeps the session cookies from this registration so
											// later requests, such as ScheduleActivity's calls
											// that pass HttpClickURL.cookieStore to
											// configCookieStore, go out as the same user.
											HttpClickURL.cookieStore = ((DefaultHttpClient) _http.getHttpClient()).getCookieStore();
											LearnBallApplication.setIsLogin(true);

											Gson gson = new Gson();

											// A missing or malformed "data" object throws
											// JSONException, which the empty catch absorbs, so no
											// dialog appears but the progress dialog still closes
											// below.
											UserInfoView userinfoView = gson.fromJson(jsonObject.getJSONObject("data").toString(), UserInfoView.class);

											PreferenceUtil.getInstance(getApplicationContext()).setUserid(userinfoView.getId());
											
											 showDialog();
										}else{
											ToastUtil.showToast(getApplicationContext(),
													jsonObject.getString("msg"));
										}
									} catch (JSONException e) {
										
									}

							// Outside the try, so the progress dialog closes whether or not the
							// response parsed.
							dismissProgressDialog();
						}

						@Override
						public void onFailure(HttpException e, String msg) {

							// A network failure only closes the progress dialog; the user sees no
							// message.
							dismissProgressDialog();
						}
					});
		}
		
		
				private void showDialog(){
					mBuilder = new CustomDialog.Builder(
							RegisterActivity.this);
					mBuilder.setTitle("温馨提示");
					mBuilder.setMessage("注册成功，为了更好的体验，我们推荐您完善您的孩子信息！");
					mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							Intent intent=new Intent(RegisterActivity.this,
									BabyInfoActivity.class);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					
					mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							LearnBallApplication.setIsNeedUpdateUserInfo(true);
							
							// Sets the update flag first, then finishes each tracked activity,
							// including this one and the code-entry screen, which ends the sign-up
							// flow.
							for(Activity activity:LearnBallApplication.activityS){
					    		
							
								activity.finish();
							}
							dialog.dismiss();
						}
					});
					mBuilder.create().show();
				}

}
