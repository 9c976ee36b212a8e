/*
 * Lets the user type feedback and submit it from the title bar's right-hand action. Input is
 * accepted only when its trimmed length is between 1 and 255. It is then posted with the shared
 * session cookies; on success a thank-you toast is shown and the screen closes, otherwise the
 * server's "msg" is shown.
 */
package yodo.learnball.activities.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import yodo.learnball.utils.ToastUtil;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	@ViewInject(R.id.ed_message)
	private EditText mEdMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_feedback);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("意见反馈");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FeedBackActivity.this.finish();

					}
				});
		getTitleActionBar().setRightTvCkick("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the trimmed text against the 1 to 255 range, but feedback() sends the
				// text untrimmed, e.g. "  ok  " passes as length 2 and is posted with its spaces.
				if(mEdMessage.getText().toString().trim().length()>0 && mEdMessage.getText().toString().trim().length()<=255){
					feedback();
				}else{
					ToastUtil.showToast(getApplicationContext(), "请输入255个字以内的内容");
				}
				
			}
		});

	}
	/**
	 * 提交反馈意见
	 */
	private void feedback() {
		showProgressDialog();
		RequestParams _params = new RequestParams();
		_params.addBodyParameter("comment", mEdMessage.getText().toString());
		HttpUtils _http = new HttpUtils();
		// Uses the shared cookie store so the feedback is tied to the logged-in session.
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.send(HttpRequest.HttpMethod.POST, "http://server.example:81/sys/feedback",
				_params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A true "status" closes the screen after the toast; otherwise the
							// toast shows the server's "msg" and the screen stays open.
							if(jsonObject.getBoolean("status")){
								ToastUtil.showToast(FeedBackActivity.this.getApplicationContext(), "感谢您的宝贵意见");
								FeedBackActivity.this.finish();
							}else{
								ToastUtil.showToast(FeedBackActivity.this.getApplicationContext(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
						}
						// Sits outside the try, so the progress dialog is closed even if parsing
						// the reply throws.
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dismissProgressDialog();
					}
				});
	
		
	}
}
