/*
 * Runs the login screen: the form is prefilled from PreferenceUtil, checked when the login button
 * is pressed, and posted with device details through xUtils HttpUtils. When the JSON reply has a
 * true "status", the client's cookie store is kept in the static HttpClickURL.cookieStore, which
 * the collection and invitation screens attach to their requests. The credentials, user id and
 * address are saved both to preferences and to static LearnBallApplication fields, and the
 * activity then returns result code 1 and closes. A false status shows the server's "msg", and a
 * network failure only closes the progress dialog.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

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
import yodo.learnball.widght.ClearEditText;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.ll_login)
    private LinearLayout mLlLogin;
    @ViewInject(R.id.ed_username)
    private ClearEditText mEdUserName;
    @ViewInject(R.id.ed_password)
    private ClearEditText mEdPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Adds this activity to the static LearnBallApplication.activityS collection, which is
        // shared with the rest of the app.
        LearnBallApplication.activityS.add(this);
        // Must follow setContentView so the @ViewInject fields and the @OnClick handler bind to
        // views of activity_login, and must precede initData, which writes into those fields.
        ViewUtils.inject(this);
        initData();
    }

    /**
     * Copies the user name and password that the last successful login saved back into the two
     * fields.
     */
    private void initData() {
        if (PreferenceUtil.getInstance(getApplicationContext()).getUserName().trim().length() >= 0) {
            mEdUserName.setText(PreferenceUtil.getInstance(getApplicationContext()).getUserName());
        }
        if (PreferenceUtil.getInstance(getApplicationContext()).getPassword().trim().length() >= 0) {
            mEdPassword.setText(PreferenceUtil.getInstance(getApplicationContext()).getPassword());
        }
    }


    /**
     * Decodes login_bg, tiles it in both directions with dithering and sets it as the background
     * of mLlLogin.
     */
    private void setBg() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);

        mLlLogin.setBackgroundDrawable(drawable);
    }

    /**
     * Returns true only when both trimmed fields are non-empty. The user name is checked first, so
     * at most one toast names a missing field; for example, a user name of three spaces trims to
     * length 0, shows inpunt_username_null and returns false.
     */
    private boolean isCheckData() {
        boolean result = false;
        if (mEdUserName.getText().toString().trim().length() <= 0) {
            ToastUtil.showToast(getApplicationContext(), R.string.inpunt_username_null);
        } else if (mEdPassword.getText().toString().trim().length() <= 0) {
            ToastUtil.showToast(getApplicationContext(), R.string.inpunt_password_null);
        } else {
            //网络不可用时只提示，仍然继续登录
            if (!isNetworkAvaliable(getApplicationContext())) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_error);
            }
            result = true;
        }
        return result;
    }


    /**
     * ViewUtils.inject binds these four ids to this handler; the login button calls login only
     * after isCheckData passes.
     */
    @OnClick({R.id.iv_back, R.id.btn_login, R.id.btn_register, R.id.forget_password})
    private void clientEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_login:
                if (isCheckData()) {
                    login();
                }
                break;
            case R.id.btn_register:
                Intent intent = new Intent(getApplicationContext(), RegisterCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.forget_password:
                Intent forgetIntent = new Intent(getApplicationContext(), FrorgetPasswordActivity.class);
                startActivity(forgetIntent);
                break;
        }
    }

    /**
     * Shows the progress dialog and posts the form; the field text is sent untrimmed, so spaces
     * that validation ignored still reach the server.
     */
    private void login() {
        showProgressDialog();
        RequestParams _params = new RequestParams();
        _params.addBodyParameter("loginName", mEdUserName.getText().toString());
        _params.addBodyParameter("password", mEdPassword.getText().toString());
        _params.addBodyParameter("osType", "2");
        _params.addBodyParameter("idClientType", "1");
        // Joins the manufacturer and the Android release with a space, so a manufacturer "Acme" on
        // release "9" sends "Acme 9".
        _params.addBodyParameter("model", android.os.Build.MANUFACTURER + " " + android.os.Build.VERSION.RELEASE);
        _params.addBodyParameter("deviceToken", "test-token");

        // Declared final because the success callback reads this instance's HTTP client to capture
        // its cookies.
        final HttpUtils _http = new HttpUtils();
        _http.send(HttpRequest.HttpMethod.POST, "http://app.server.example:81/login", _params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("login success", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A missing or non-boolean "status" throws JSONException and jumps past the
                    // remaining steps to the dialog dismissal.
                    if (jsonObject.getBoolean("status")) {

                        // Keeps the login session's cookie store in a static field, so screens
                        // that pass it to configCookieStore send the same cookies; the cast relies
                        // on the xUtils client being a DefaultHttpClient.
                        HttpClickURL.cookieStore = ((DefaultHttpClient) _http.getHttpClient()).getCookieStore();
                        LearnBallApplication.setIsLogin(true);
                        Gson gson = new Gson();
                        // Maps the "data" object to UserInfoView; the steps below dereference
                        // getUserAddress() six times, so the reply must carry that object.
                        UserInfoView userinfoView = gson.fromJson(jsonObject.getJSONObject("data").toString(), UserInfoView.class);
                        //更新本地数据 利用preferenceUtil
                        PreferenceUtil.getInstance(getApplicationContext()).setUserName(mEdUserName.getText().toString());
                        PreferenceUtil.getInstance(getApplicationContext()).setPassword(mEdPassword.getText().toString());
                        PreferenceUtil.getInstance(getApplicationContext()).setUserid(userinfoView.getId());
                        //保存用户定位地址
                        PreferenceUtil.getInstance(getApplicationContext()).setMyCircleLocationAddress(userinfoView.getUserAddress().getAddress());
                        // Preferences take the coordinates as strings, so each number is
                        // concatenated with "", while the static setters below receive the raw
                        // values.
                        PreferenceUtil.getInstance(getApplicationContext()).setMyCircleLocationLat(userinfoView.getUserAddress().getLat() + "");
                        PreferenceUtil.getInstance(getApplicationContext()).setMyCircleLocationLng(userinfoView.getUserAddress().getLng() + "");
                        //静态存储地址
                        LearnBallApplication.setAddress(userinfoView.getUserAddress().getAddress());
                        LearnBallApplication.setLat(userinfoView.getUserAddress().getLat());
                        LearnBallApplication.setLng(userinfoView.getUserAddress().getLng());
                        Intent intent = new Intent();
                        // Result code 1 tells a caller that used startActivityForResult that the
                        // login succeeded.
                        setResult(1, intent);
                        // finish only schedules the close, so the statements after it still run.
                        finish();
                        //登录成功后，标记需要更新地址
                        LearnBallApplication.setIsNeedUpdateAddress(true);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure shows no message; it only closes the progress dialog.
                dismissProgressDialog();
            }
        });
    }

}
