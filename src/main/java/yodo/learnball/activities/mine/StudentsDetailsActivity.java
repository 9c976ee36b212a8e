/*
 * Shows one student's details from the StudentModel passed in the launching Intent under
 * "students". The title bar goes back, or opens ScheduleActivity with the same model. Tapping the
 * phone view opens a confirmation dialog that is built once and then reused; its positive button
 * opens the dialer with the student's contact number filled in.
 */
package yodo.learnball.activities.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.aigestudio.datepicker.interfaces.OnDateSelected;
import cn.aigestudio.datepicker.views.DatePicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.model.StudentModel;

public class StudentsDetailsActivity extends BaseActivity {

	@ViewInject(R.id.datePicker)
	private DatePicker datePicker;

	private AlertDialog mDlgCall;

	StudentModel studentModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_students_details);
		ViewUtils.inject(this);

		// Assumes the launcher always put a StudentModel under "students"; if the extra is absent
		// this is null and the title call below throws.
		studentModel = (StudentModel) getIntent().getSerializableExtra(
				"students");

		getTitleActionBar().setTitle(
				studentModel.getMyTutorInvitationBean().getUser_name());
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Hands the same model on under the same key, so ScheduleActivity can read it the same way
		// this screen does.
		getTitleActionBar().setRightTvCkick("日程", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudentsDetailsActivity.this,
						ScheduleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("students", studentModel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		datePicker.setOnDateSelected(new OnDateSelected() {

			@Override
			public void selected(List<String> dateList) {

			}

		});
	}

	/**
	 * Only the phone view is bound, so the switch has a single case; any other id is ignored.
	 */
	@OnClick({

	R.id.tvPhone })
	private void clicnEvent(View v) {
		switch (v.getId()) {

		case R.id.tvPhone:
			callPhone();
			break;
		}
	}

	// 电话
	private void callPhone() {

		// The dialog is built on the first tap and kept in mDlgCall, so its message holds the
		// contact as read at that moment; later taps show the same instance.
		if (mDlgCall == null) {
			AlertDialog.Builder _builder = new AlertDialog.Builder(this);
			_builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still places the call.
							startActivity(new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ studentModel
													.getMyTutorInvitationBean()
													.getContact())));
						}
					});
			_builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			_builder.setTitle("提示");
			_builder.setMessage("" + studentModel.getMyTutorInvitationBean().getContact());
			mDlgCall = _builder.create();
		}
		mDlgCall.show();
	}
}
