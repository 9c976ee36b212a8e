/*
 * Collects a child's name, gender and birthday, and saves them to the server. When the launching
 * intent carries a "children" extra, the form is prefilled and the save request goes to the update
 * endpoint with that child's id; otherwise it goes to the add endpoint. The birthday is chosen
 * with a DatePickerDialog whose callback writes a long Chinese-format date into the birthday view.
 * On save, the form is validated and the date text is rewritten into dash form before posting. A
 * successful reply sets result code 1, finishes the screen and posts a new ChildrenView on the
 * EventBus.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.model.ChildrenView;
import yodo.learnball.utils.ToastUtil;

/**
 * 宝宝信息页
 */
public class BabyInfoActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener {
	@ViewInject(R.id.ed_babyName)
	private EditText mEtbabyName;
	@ViewInject(R.id.rb_boy)
	private RadioButton mRbBoy;
	@ViewInject(R.id.rb_girl)
	private RadioButton mRbGril;
	@ViewInject(R.id.tv_birthday)
	private TextView mTvBirthday;

	/**
	 * Holds the last picked date, so the picker reopens on it; until a date is picked it holds the
	 * current date, even when the birthday text was prefilled.
	 */
	private Calendar calendar;
	private DateFormat dateFormat;
	/**
	 * Gender code sent to the server: 1 for boy, 2 for girl, assigned only in isCheckData. If
	 * neither radio button is checked, it keeps its previous value.
	 */
	private int sexType = 1;

	/**
	 * Non-null only when the intent had a "children" extra; updateBabyInfo uses this to choose
	 * update over add.
	 */
	private ChildrenView childrenView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyinfo);
		ViewUtils.inject(this);
		calendar = Calendar.getInstance();
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale
				.CHINA);
	
		if(getIntent().hasExtra("children")){
			childrenView=(ChildrenView)getIntent().getExtras().getSerializable("children");
			if(childrenView.getGender()==1){
				mRbBoy.setChecked(true);
	    	}else{
	    		mRbGril.setChecked(true);
	    	}
			mEtbabyName.setText(childrenView.getName());
			// Keeps the text before the first space, e.g. "2015-03-07 00:00:00" becomes
			// "2015-03-07", which passes through the save-time replacements unchanged.
			mTvBirthday.setText(childrenView.getBirthday().split(" ")[0]);
		}
	}

	@OnClick({ R.id.tv_birthday, R.id.line_babyinfo,
			R.id.tv_save })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_birthday:
			DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH)).show(
					getFragmentManager(), "datePicker");
			break;
		case R.id.line_babyinfo:
			finish();
			break;
		case R.id.tv_save:
			if (isCheckData()) {
				updateBabyInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加或修改小孩信息
	 */
	private void updateBabyInfo() {
		showProgressDialog();
		String uri;
		RequestParams _params = new RequestParams();
		_params.addBodyParameter("name", mEtbabyName.getText().toString());
		// Turns the displayed date into dash form by replacing 年 and 月 with "-" and dropping 日,
		// e.g. "2015年3月7日" becomes "2015-3-7".
		_params.addBodyParameter("birthday",mTvBirthday.getText().toString().replaceAll("年", "-").
				replaceAll("月", "-").replaceAll("日", ""));
		_params.addBodyParameter("gender", String.valueOf(sexType));
		if(childrenView != null){
			// The id is sent only for an existing child, together with the update endpoint.
			_params.addBodyParameter("id", childrenView.getId()+"");
			uri = "user/updateChildInfo";
		}else{
			uri = "user/addChildInfo";
		}
		HttpUtils _http = new HttpUtils();
		// Shares the app-wide cookie store so the request carries the logged-in session.
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);
		_http.send(HttpRequest.HttpMethod.POST, "http://server.example:81/" + uri,
				_params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								// The caller receives result code 1 on success. The posted event
								// carries the birthday as displayed, not the dash form that was
								// sent.
								BabyInfoActivity.this.setResult(1, new Intent());
								BabyInfoActivity.this.finish();
								EventBus.getDefault().post(
										new ChildrenView(mEtbabyName.getText()
												.toString(),
												mTvBirthday.getText().toString(),
												sexType));

							} else {
								ToastUtil
										.showToast(
												BabyInfoActivity.this
														.getApplicationContext(),
												jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
						}
						// Runs after the try block, so the dialog is also dismissed when the reply
						// is not valid JSON.
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * 检查数据的合法性
	 */
	private boolean isCheckData() {
		// Returns true only when both the trimmed name and the birthday are non-empty; only then
		// is sexType refreshed from the radio buttons.
		if (mEtbabyName.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入孩子姓名");
		} else if (mTvBirthday.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入孩子生日");
		} else {
			if(mRbBoy.isChecked()){
				sexType = 1;
			}else if(mRbGril.isChecked()){
				sexType = 2;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		// Stores the picked date so the next picker opens on it, then shows it in the long Chinese
		// format that updateBabyInfo later converts.
		calendar.set(year, monthOfYear, dayOfMonth);
		mTvBirthday.setText(dateFormat.format(calendar.getTime()));
	}
}
