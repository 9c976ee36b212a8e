/*
 * Screen for writing a comment on the post named by the "shareId" extra. The confirm button opens
 * LoginActivity when not logged in, shows a toast for blank text and otherwise calls
 * releaseComment. On a true status the reply's data object is parsed with Gson into a
 * CommonentView and returned as a Serializable extra with RESULT_OK; code 410 opens LoginActivity
 * and any other failure shows the server's msg.
 */
package yodo.learnball.activities.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.model.CommonentView;
import yodo.learnball.utils.ToastUtil;

public class NewsReleaseActivity extends BaseActivity {
	@ViewInject(R.id.ed_messages)
	private EditText ed_messages;

	/**
	 * Stays empty when the intent has no "shareId" extra, leaving an empty segment in the request
	 * path.
	 */
	private String shareId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_newsrelease);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("写评论");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsReleaseActivity.this.finish();
			}
		});

		getTitleActionBar().setRightImagesbtn1(R.drawable.icon_determine, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 完成
				if(LearnBallApplication.isLogin()){
					// Blank is judged on the trimmed text, but the untrimmed text is what is sent.
					if(ed_messages.getText().toString().trim().length()>0){
						releaseComment();
					}else{
						ToastUtil.showToast(getApplicationContext(), "请输入消息内容");
					}
				}else {
					final Intent intent = new Intent(NewsReleaseActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		if (getIntent().hasExtra("shareId")) {
			shareId = getIntent().getStringExtra("shareId");
		}
	}

	private void releaseComment() {
		// Shown here and dismissed in both callbacks.
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", ed_messages.getText().toString());
		HttpUtils http = new HttpUtils();
		http.configCookieStore(HttpClickURL.cookieStore);
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, "http://server.example:81/circlepost/" + shareId + "/comment", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								CommonentView commonentView = new Gson()
										.fromJson(jsonObject.getJSONObject("data").toString(), CommonentView.class);
								Intent intent = new Intent(NewsReleaseActivity.this, CommentActivity.class);
								Bundle data = new Bundle();
								data.putSerializable("commonentView", commonentView);
								intent.putExtras(data);
								setResult(RESULT_OK, intent);
								NewsReleaseActivity.this.finish();
							}else {
								if(jsonObject.getInt("code")==410){
									final Intent intent = new Intent(NewsReleaseActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
									ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
								}
							}
						} catch (JSONException e) {
						}
						// Runs after the catch, so the dialog also closes when the reply is not
						// the expected JSON.
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
					}
				});
	}
}
