/*
 * Collects a date, a start time, an end time and an optional remark for a lesson with a tutor,
 * then posts them to the server as a new event. One Calendar holds the latest date and time picks.
 * The date and time dialogs write into it, and update() redraws the labels from it, with flag
 * choosing which time label changes. The "完成" button runs isCheck() and then addEvent(). On a true
 * status, addEvent() closes the screen and posts "refreshEvent" on the EventBus.
 */
package yodo.learnball.activities.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.model.StudentModel;
import yodo.learnball.utils.DateUtils;
import yodo.learnball.utils.ToastUtil;

/**
 * 添加事件
 */
public class AddEventActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    @ViewInject(R.id.tvDate)
    private TextView mTvDate;
    @ViewInject(R.id.tvStartTime)
    private TextView mTvStartTime;
    @ViewInject(R.id.tvEndTime)
    private TextView mTvEndTime;
    @ViewInject(R.id.etRemark)
    private EditText etRemark;
    @ViewInject(R.id.tvChooseCategory)
    private TextView tvChooseCategory;
    private static final String TIME_PATTERN = "HH:mm";
    /**
     * Both pickers share this calendar: a date pick sets only year, month and day, and a time pick
     * sets only hour and minute, so each keeps the other's fields, and every dialog opens at the
     * current values.
     */
    private Calendar calendar;
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Read from the "students" intent extra; its invitation bean supplies the category label and
     * the three ids sent by addEvent.
     */
    StudentModel studentModel;
    /**
     * Tells the next onTimeSet which label to fill: 1 for start and 2 for end; at 0 no time label
     * changes.
     */
    int flag = 0;
    /**
     * Date part of the request, rebuilt by update() on every pick; it stays empty until the first
     * pick.
     */
    String date = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        ViewUtils.inject(this);
        //title
        getTitleActionBar().setTitle("添加事件");
        getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getTitleActionBar().setRightTvCkick("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck())
                    addEvent();
            }
        });
        // The activity must be started with a "students" extra, because the next line reads
        // through it without a check.
        studentModel = (StudentModel) getIntent().getSerializableExtra("students");
        tvChooseCategory.setText(studentModel.getMyTutorInvitationBean().getCurriculum_name() + "课");

        calendar = Calendar.getInstance();
        // The long Chinese format writes the date with 年, 月 and 日 markers; update() and isCheck()
        // both depend on that text.
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA);
        timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
    }

    @OnClick({R.id.tvDate, R.id.tvStartTime, R.id.tvEndTime, R.id.tvChooseCategory})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.tvDate:
                // Calendar months are zero-based and are passed to the dialog as they are.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(AddEventActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getFragmentManager(), "datePicker");
                break;
            case R.id.tvStartTime:
                // Set before the dialog opens so that onTimeSet writes to the start label.
                flag = 1;
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(AddEventActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show(getFragmentManager(), "timePicker");
                break;
            case R.id.tvEndTime:
                flag = 2;
                TimePickerDialog endTimePickerDialog = TimePickerDialog.newInstance(AddEventActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                endTimePickerDialog.show(getFragmentManager(), "timePicker");
                break;
        }
    }

    //date
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // This three-field set leaves the calendar's hour and minute unchanged.
        calendar.set(year, monthOfYear, dayOfMonth);
        update();
    }

    //time
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        update();
    }

    private void update() {
        // The date label is redrawn on every pick, so a time pick alone also fills it from the
        // calendar, which starts at the current day.
        mTvDate.setText(dateFormat.format(calendar.getTime()));
        // Turns text of the form Y年M月D日 into Y-M-D before DateUtils.formatDate processes it.
        date = mTvDate.getText().toString().replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "");
        date = DateUtils.formatDate(date);
        switch (flag) {
            case 1:
                mTvStartTime.setText(timeFormat.format(calendar.getTime()));
                break;
            case 2:
                mTvEndTime.setText(timeFormat.format(calendar.getTime()));
                break;
        }
    }

    private void addEvent() {
        // Both callbacks below dismiss this dialog.
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + studentModel.getMyTutorInvitationBean().getUser_id());
        params.addBodyParameter("tutor_id", "" + studentModel.getMyTutorInvitationBean().getTutor_id());
        params.addBodyParameter("curriculum_id", "" + studentModel.getMyTutorInvitationBean().getCurriculum_id());
        // Start and end are sent as the date followed by the HH:mm label text, separated by a
        // space.
        params.addBodyParameter("date_start", date + " " + mTvStartTime.getText().toString());
        params.addBodyParameter("date_end", date + " " + mTvEndTime.getText().toString());
        params.addBodyParameter("date", date);
        // The remark parameter is left out entirely when the field is empty.
        if (etRemark.getText().toString().length() != 0)
            params.addBodyParameter("remark", etRemark.getText().toString());
        HttpUtils http = new HttpUtils();
        // Uses the shared cookie store so that this request carries the same cookies as other
        // requests made through it.
        http.configCookieStore(HttpClickURL.cookieStore);
        // Expiry 0 keeps xUtils from serving this POST from its HTTP cache.
        http.configCurrentHttpCacheExpiry(0);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, "http://app.example:81/tutor/tutor_event", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The response must contain a boolean "status"; when it is false, the server's
                    // "msg" is shown instead.
                    if (jsonObject.getBoolean("status")) {
                        AddEventActivity.this.finish();
                        ToastUtil.showToast(getApplicationContext(), "添加成功");
                        EventBus.getDefault().post("refreshEvent");
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only closes the progress dialog and shows no message.
                dismissProgressDialog();
            }

        });
    }

    /**
     * Checks the label text: the date label contains 年 only after update() has run, and the time
     * labels contain ":" only after formatting. The first check that fails shows its toast, and
     * the method returns false.
     */
    private boolean isCheck() {
        if (!mTvDate.getText().toString().contains("年")) {
            ToastUtil.showToast(getApplicationContext(), "请选择日期");
        } else if (!mTvStartTime.getText().toString().contains(":")) {
            ToastUtil.showToast(getApplicationContext(), "请选择起始时间");
        } else if (!mTvEndTime.getText().toString().contains(":")) {
            ToastUtil.showToast(getApplicationContext(), "请选择结束时间");
        } else return true;
        return false;
    }
}
