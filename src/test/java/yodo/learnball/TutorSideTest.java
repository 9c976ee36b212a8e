/*
 * Robolectric tests that walk the tutor screens and the rest of the Mine tab by clicking real
 * views, then check both what the app shows and what reached the in-memory server, read back
 * through LearnBallServer.table. Most tests start from mine() or schedule() and reach each
 * following screen with next(). Robolectric does not deliver an activity's result to the activity
 * that started it, so results are passed back by hand with receiveResult. Photos go in through
 * pick() and photo(), which write a fresh JPEG and answer the album request. Checks on uploads and
 * list loads are polled with waitFor.
 */
package yodo.learnball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import learnball.server.LearnBallServer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.tencent.mm.sdk.modelbase.BaseResp;

import yodo.learnball.HttpClickURL;
import yodo.learnball.activities.MainActivity;
import yodo.learnball.activities.circle.ImagesCircleActivity;
import yodo.learnball.activities.circle.MapActivity;
import yodo.learnball.activities.mine.AboutActivity;
import yodo.learnball.activities.mine.AddEventActivity;
import yodo.learnball.activities.mine.ApplyTeacherActivity;
import yodo.learnball.activities.mine.FeedBackActivity;
import yodo.learnball.activities.mine.ModifyTeacherInfoActivity;
import yodo.learnball.activities.mine.MyCollectActivity;
import yodo.learnball.activities.mine.MyCollectPostActivity;
import yodo.learnball.activities.mine.MyInviationActivity;
import yodo.learnball.activities.mine.MyMessageActivity;
import yodo.learnball.activities.mine.MyStudentsActivity;
import yodo.learnball.activities.mine.OnlinePayActivity;
import yodo.learnball.activities.mine.ScheduleActivity;
import yodo.learnball.activities.mine.StudentsDetailsActivity;
import yodo.learnball.activities.teacher.TeacherDetailActivity;
import yodo.learnball.application.LearnBallPreference;
import yodo.learnball.model.Location;
import yodo.learnball.widght.ShSwitchView;
import yodo.learnball.wxapi.WXEntryActivity;

/** The tutor's side and the rest of Mine. */
public class TutorSideTest extends AppTest {

	/**
	 * A parent applies to teach: both ID photos and a certificate are uploaded, then sport, age
	 * range, address, price and phone are set. The stored tutor row is checked against what was
	 * picked, down to the uploaded bytes.
	 */
	@Test
	public void applyToTeach() throws Exception {
		MainActivity main = mine(PARENT);
		main.findViewById(R.id.tv_teacher).performClick();
		ApplyTeacherActivity apply = next(main, ApplyTeacherActivity.class);
		// The front card is only picked here, not awaited, so its upload runs alongside the back
		// card's. The wait just below then checks that idCardFront has left its empty starting
		// value.
		File front = pick(apply, R.id.ivCardFront);
		byte[] after = photo(apply, R.id.ivCardAfter, "idCardAfter");
		waitFor(() -> !ReflectionHelpers.getField(apply, "idCardFront").equals(""));
		// Only the certificate URL's shape is checked later, so the bytes photo returns are
		// dropped.
		photo(apply, R.id.tvCenti, "certificationPic");
		apply.findViewById(R.id.ivTennis).performClick();
		apply.findViewById(R.id.tvAge).performClick();
		// The age popup is answered twice: the first OK gives the lower bound and the second the
		// upper, and the label joins them as "6 - 12 岁".
		popupOk("6");
		popupOk("12");
		assertEquals("6 - 12 岁", text(apply, R.id.tvAge));
		apply.findViewById(R.id.tvAddress).performClick();
		MapActivity map = next(apply, MapActivity.class);
		idle();
		map.findViewById(R.id.finish).performClick();
		// The map's result is passed on by hand. It is what fills tvAddress, and it is also what
		// the server stores as address, since the server's tutor() maps address_name to address.
		shadowOf(apply).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		((EditText) apply.findViewById(R.id.tvPrice)).setText("120");
		((EditText) apply.findViewById(R.id.tvPhone)).setText("13800000001");
		((EditText) apply.findViewById(R.id.etIntroduce)).setText("网球启蒙");
		apply.findViewById(R.id.btn_commit).performClick();
		// Waiting for isFinishing puts the server check after the submit has been handled.
		waitFor(() -> apply.isFinishing());
		JSONObject tutor = record("tutors", "user_id", 1);
		// category_id 1003 comes from the tennis button pressed above. The server stores it, like
		// age_start, as an int.
		assertEquals(1003, tutor.getInt("category_id"));
		assertEquals(6, tutor.getInt("age_start"));
		assertEquals(text(apply, R.id.tvAddress), tutor.getString("address"));
		// Both ID cards are compared byte for byte by downloading the stored URL from the image
		// host, so each file must have gone through the upload and come back unchanged. The back
		// card's key is spelled as the server's tutor() writes it.
		assertArrayEquals(Files.readAllBytes(front.toPath()), get(tutor.getString("id_card_front_url_")));
		assertArrayEquals(after, get(tutor.getString("iid_card_after_url_")));
		// The certificate URL is matched by shape only: the classimage host, a six-digit folder
		// and an eight-character name ending in .jpg.
		assertTrue(tutor.getString("certification_pic_url_").matches("http://classimage.b0.upaiyun.com/\\d{6}/\\w{8}\\.jpg"));
		// Passing apply's result back to main is what turns the Mine tab's tutor entry into "审核中".
		shadowOf(main).receiveResult(apply.getIntent(), shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		assertEquals("审核中", text(main, R.id.tv_teacher));
	}

	/**
	 * Checks the apply form's validation order. With nothing filled, the first complaint is the
	 * missing front ID photo. The age popup rejects an empty minimum and an empty maximum
	 * separately, and tvAge stays empty when the maximum is refused.
	 */
	@Test
	public void applyFormChecks() {
		ApplyTeacherActivity apply = Robolectric.buildActivity(ApplyTeacherActivity.class).setup().get();
		apply.findViewById(R.id.btn_commit).performClick();
		assertEquals("请上传身份证正面照!", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.tvAge).performClick();
		popupOk("");
		assertEquals("请输入最小年龄", ShadowToast.getTextOfLatestToast());
		popupOk("6");
		popupOk("");
		assertEquals("请输入最大年龄", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(apply, R.id.tvAge));
	}

	/**
	 * An existing tutor changes sport, price, ID front and contact, and adds a certificate. The
	 * saved row and the public detail page must both reflect each change.
	 */
	@Test
	public void changeTutorDetails() throws Exception {
		MainActivity main = mine("13900000002");
		main.findViewById(R.id.tv_teacher).performClick();
		ModifyTeacherInfoActivity modify = next(main, ModifyTeacherInfoActivity.class);
		// Price 180 and the 8-14 range come from the tutor's stored record, so seeing them shows
		// that the details have filled the form.
		waitFor(() -> text(modify, R.id.tvPrice).equals("180"));
		assertEquals("8-14岁", text(modify, R.id.tvAge));
		assertTrue(modify.findViewById(R.id.ivBasketBall).isSelected());
		ViewGroup certificates = (ViewGroup) modify.findViewById(R.id.llCenti);
		// Waits until both ID images and the first certificate tile have loaded from the image
		// host before anything is changed.
		waitFor(() -> served(modify.findViewById(R.id.ivCardFront)) && served(modify.findViewById(R.id.ivCardAfter))
				&& served(certificates.getChildAt(0).findViewById(R.id.images)));
		// The sport buttons act as one choice: selecting ping-pong clears basketball.
		modify.findViewById(R.id.ivPingPong).performClick();
		assertTrue(modify.findViewById(R.id.ivPingPong).isSelected());
		assertFalse(modify.findViewById(R.id.ivBasketBall).isSelected());
		((EditText) modify.findViewById(R.id.tvPrice)).setText("200");
		// The current front URL is kept so the wait below can tell when the new upload has
		// replaced it.
		Object front = ReflectionHelpers.getField(modify, "idCardFront");
		pick(modify, R.id.ivCardFront);
		photo(modify, R.id.tvCenti, "certificationPic");
		waitFor(() -> !ReflectionHelpers.getField(modify, "idCardFront").equals(front));
		((EditText) modify.findViewById(R.id.tvPhone)).setText("");
		// An empty phone blocks saving with a toast, and the form stays open for the corrected
		// retry.
		modify.findViewById(R.id.common_title_bar_tv_right).performClick();
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) modify.findViewById(R.id.tvPhone)).setText("13900000009");
		modify.findViewById(R.id.common_title_bar_tv_right).performClick();
		waitFor(() -> modify.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject tutor = record("tutors", "tutor_id", 2);
		assertEquals("13900000009", tutor.getString("contact"));
		// The new certificate is appended, comma separated, after the one already held, so an edit
		// keeps the old certificates. The new upload's URL is on images.tutors.example, unlike the
		// classimage URL in applyToTeach.
		assertTrue(tutor.getString("certification_pic_url_").matches("http://classimage.b0.upaiyun.com/cert/t2.png,http://images.tutors.example/\\d{6}/\\w{8}\\.jpg"));
		assertTrue(tutor.getString("id_card_front_url_").matches("http://images.tutors.example/\\d{6}/\\w{8}\\.jpg"));
		// The detail page is opened directly with tutor_id 2, the record checked above.
		TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class,
				new Intent().putExtra("tutor_id", 2)).setup().get();
		waitFor(() -> text(detail, R.id.tv_price).equals("200"));
		assertEquals("乒乓球课", text(detail, R.id.tv_category));
		detail.findViewById(R.id.tvCentification).performClick();
		ImagesCircleActivity images = next(detail, ImagesCircleActivity.class);
		// "1/2" shows that the viewer opened on the first of the tutor's two certificates.
		assertEquals("1/2", text(images, R.id.circle_images_count));
		waitFor(() -> served(images.findViewById(R.id.images)));
	}

	/**
	 * Cancelling the map must leave the address as loaded. A certificate tile removed before
	 * saving must be missing from the stored list, so of the two certificates only t1b.png
	 * remains.
	 */
	@Test
	public void cancelledMapKeepsAddressAndDeletedCertificateIsNotSent() throws Exception {
		MainActivity main = mine(TUTOR);
		main.findViewById(R.id.tv_teacher).performClick();
		ModifyTeacherInfoActivity modify = next(main, ModifyTeacherInfoActivity.class);
		waitFor(() -> text(modify, R.id.tvPrice).equals("150"));
		modify.findViewById(R.id.tvAddress).performClick();
		// The map request is answered with RESULT_CANCELED and no data intent, which the address
		// handling has to accept without change.
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("上海市黄浦区人民公园足球场", text(modify, R.id.tvAddress));
		((ViewGroup) modify.findViewById(R.id.llCenti)).getChildAt(0).findViewById(R.id.fl_del_image).performClick();
		modify.findViewById(R.id.common_title_bar_tv_right).performClick();
		waitFor(() -> modify.isFinishing());
		assertEquals("http://classimage.b0.upaiyun.com/cert/t1b.png", record("tutors", "tutor_id", 1).getString("certification_pic_url_"));
	}

	/**
	 * A parent deletes a child who is a tutor's student. The tutor's list still shows that
	 * student, with the child's name part left blank between the dashes.
	 */
	@Test
	public void studentWhoseChildWasRemovedStaysListed() throws Exception {
		login("13800000002", PASSWORD);
		// A raw Apache client shares HttpClickURL.cookieStore, so this POST carries whatever
		// session the login above left there. removeChildInfo takes the id as childId.
		DefaultHttpClient parent = new DefaultHttpClient();
		parent.setCookieStore(HttpClickURL.cookieStore);
		HttpPost remove = new HttpPost("http://app.learnball.example:81/user/removeChildInfo");
		remove.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("childId", "3")), "UTF-8"));
		// The server answers status true only when child 3 belongs to the logged-in user.
		assertTrue(EntityUtils.toString(parent.execute(remove).getEntity()).contains("\"status\":true"));
		MainActivity main = mine(TUTOR);
		main.findViewById(R.id.btnMyStudents).performClick();
		ListView students = (ListView) next(main, MyStudentsActivity.class).findViewById(R.id.lvStudents);
		waitFor(() -> rows(students) == 1);
		// Compare "王芳-乐乐-足球课" in acceptInvitation, which shows parent, child and course; here the
		// child's part is empty.
		assertEquals("李强--足球课", ((TextView) row(students, 0).findViewById(R.id.tvName)).getText().toString());
	}

	/**
	 * Accepting an invitation moves it from the tutor's invitation list to the student list.
	 */
	@Test
	public void acceptInvitation() throws Exception {
		MainActivity main = mine(TUTOR);
		main.findViewById(R.id.btn_myInviation).performClick();
		ListView invitations = (ListView) next(main, MyInviationActivity.class).findViewById(R.id.inviate_listview);
		waitFor(() -> rows(invitations) == 1);
		View row = row(invitations, 0);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		// The age is matched loosely, as digits and dots, rather than as a fixed value.
		assertTrue(((TextView) row.findViewById(R.id.tvMessage)).getText().toString()
				.matches("我的孩子叫乐乐,今年[\\d.]+岁,我想要邀请您为我的孩子上足球课。"));
		row.findViewById(R.id.tvOk).performClick();
		// The server lists as invitations only those still at user_state -1, so the accepted one
		// drops out.
		waitFor(() -> rows(invitations) == 0);
		main.findViewById(R.id.btnMyStudents).performClick();
		ListView students = (ListView) next(main, MyStudentsActivity.class).findViewById(R.id.lvStudents);
		// There are now two students. Row 0 is the newly accepted one, because the server orders
		// students by createTime, newest first.
		waitFor(() -> rows(students) == 2);
		assertEquals("王芳-乐乐-足球课", ((TextView) row(students, 0).findViewById(R.id.tvName)).getText().toString());
	}

	/**
	 * Two invitation screens are opened on the same data, so one can refuse while the other keeps
	 * its stale copy. That copy only empties after a pull-to-refresh.
	 */
	@Test
	public void refuseInvitationAndPullToRefresh() throws Exception {
		MainActivity main = mine(TUTOR);
		main.findViewById(R.id.btn_myInviation).performClick();
		ListView first = (ListView) next(main, MyInviationActivity.class).findViewById(R.id.inviate_listview);
		main.findViewById(R.id.btn_myInviation).performClick();
		ListView second = (ListView) next(main, MyInviationActivity.class).findViewById(R.id.inviate_listview);
		waitFor(() -> rows(first) == 1 && rows(second) == 1);
		row(second, 0).findViewById(R.id.tvRefuse).performClick();
		waitFor(() -> rows(second) == 0);
		// Refusing stores user_state 0 on invitation 1.
		assertEquals(0, record("invitations", "id", 1).getInt("user_state"));
		assertEquals(1, rows(first));
		// A downward drag from y 10 to y 600 near the list's top triggers the refresh.
		drag(first, 100, 10, 100, 600);
		waitFor(() -> rows(first) == 0);
	}

	/**
	 * Adds a schedule event through the date and time pickers. The new event must be listed after
	 * the seeded one, with dates shown as yyyy-MM-dd HH:mm.
	 */
	@Test
	@Config(qualifiers = "en-rUS")
	public void addEventToSchedule() throws Exception {
		ScheduleActivity schedule = schedule();
		ListView events = (ListView) schedule.findViewById(R.id.listview);
		waitFor(() -> rows(events) == 1);
		assertEquals("开始时间：2024-05-18 09:00", ((TextView) row(events, 0).findViewById(R.id.tvStartTime)).getText().toString());
		schedule.findViewById(R.id.common_title_bar_btn_right2).performClick();
		AddEventActivity add = next(schedule, AddEventActivity.class);
		assertEquals("足球课", text(add, R.id.tvChooseCategory));
		add.findViewById(R.id.tvDate).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 5 is June and the field then reads "2024年6月1日".
		date.updateDate(2024, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2024年6月1日", text(add, R.id.tvDate));
		pickTime(add, R.id.tvStartTime, 9, 0);
		pickTime(add, R.id.tvEndTime, 10, 30);
		((EditText) add.findViewById(R.id.etRemark)).setText("带好水壶");
		add.findViewById(R.id.common_title_bar_tv_right).performClick();
		// The schedule list reloads once the add screen closes. The new event is row 1 because the
		// server returns events with the oldest start first, so 05-18 comes before 06-01.
		waitFor(() -> rows(events) == 2);
		assertTrue(add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		View row = row(events, 1);
		assertEquals("开始时间：2024-06-01 09:00", ((TextView) row.findViewById(R.id.tvStartTime)).getText().toString());
		assertEquals("结束时间：2024-06-01 10:30", ((TextView) row.findViewById(R.id.tvEndTime)).getText().toString());
		assertEquals("备注：带好水壶", ((TextView) row.findViewById(R.id.tvRemark)).getText().toString());
	}

	/**
	 * Checks the add screen's validation messages, then deletes the seeded event by swiping its
	 * row.
	 */
	@Test
	public void eventChecksAndSwipeToDelete() throws Exception {
		ScheduleActivity schedule = schedule();
		ListView events = (ListView) schedule.findViewById(R.id.listview);
		waitFor(() -> rows(events) == 1);
		schedule.findViewById(R.id.common_title_bar_btn_right2).performClick();
		AddEventActivity add = next(schedule, AddEventActivity.class);
		add.findViewById(R.id.common_title_bar_tv_right).performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		pickTime(add, R.id.tvEndTime, 10, 30);
		// With only an end time picked, saving answers with the start-time toast.
		add.findViewById(R.id.common_title_bar_tv_right).performClick();
		assertEquals("请选择起始时间", ShadowToast.getTextOfLatestToast());
		View row = row(events, 0);
		// y is the row's vertical centre, so the swipe stays inside that row; for example, a row
		// at top 0 with height 100 gives 50.
		float y = row.getTop() + row.getHeight() / 2f;
		// Swipes right to left, from 10 px inside the right edge to x 10, to open the row's menu.
		drag(events, events.getWidth() - 10, y, 10, y);
		// The menu is the row's second child, and its first child is the delete button.
		View delete = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
		assertEquals("删除", ((TextView) delete).getText().toString());
		idle();
		// getGlobalVisibleRect returns false for a view with no visible area, so this proves the
		// swipe actually uncovered the button.
		assertTrue(delete.getGlobalVisibleRect(new Rect()));
		delete.performClick();
		waitFor(() -> rows(events) == 0);
		// An empty events table shows that the delete reached the server, not only the list.
		assertEquals("[]", LearnBallServer.table("events"));
	}

	/**
	 * Opened before mine() logs in, the collected-posts screen shows "请先登录". Once logged in as the
	 * parent, it lists one collected post by its title.
	 */
	@Test
	public void collectedPosts() throws Exception {
		Robolectric.buildActivity(MyCollectPostActivity.class).setup();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity main = mine(PARENT);
		main.findViewById(R.id.rl_collect).performClick();
		MyCollectActivity collect = next(main, MyCollectActivity.class);
		collect.findViewById(R.id.post_collect).performClick();
		ListView posts = (ListView) next(collect, MyCollectPostActivity.class).findViewById(R.id.listview);
		// Waits for the adapter rather than for a row count, so the count of exactly one is
		// asserted after loading instead of being waited for.
		waitFor(() -> posts.getAdapter() != null);
		assertEquals(1, rows(posts));
		assertEquals("周末一起带孩子踢球", ((TextView) row(posts, 0).findViewById(R.id.collection_title)).getText().toString());
	}

	/**
	 * The parent's one message shows its sender and text. The About screen shows the app label
	 * from the package manager and version 1.0.
	 */
	@Test
	public void messagesAndAbout() throws Exception {
		MainActivity main = mine(PARENT);
		main.findViewById(R.id.rl_message).performClick();
		ListView messages = (ListView) next(main, MyMessageActivity.class).findViewById(R.id.lv_list);
		waitFor(() -> rows(messages) == 1);
		View row = row(messages, 0);
		assertEquals("小宇爸爸", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("报名！小宇一起来。", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		main.findViewById(R.id.rl_about_app).performClick();
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("关于", text(about, R.id.common_title_bar_title));
		assertEquals(main.getApplicationInfo().loadLabel(main.getPackageManager()), text(about, R.id.tv_app_name));
		assertEquals("版本 1.0", text(about, R.id.tv_version));
	}

	/**
	 * Whitespace-only text and text one character over the limit get the same toast. A normal
	 * message is then stored with the sender's user id.
	 */
	@Test
	public void feedback() throws Exception {
		MainActivity main = mine(PARENT);
		main.findViewById(R.id.rl_feedback).performClick();
		FeedBackActivity feedback = next(main, FeedBackActivity.class);
		EditText message = (EditText) feedback.findViewById(R.id.ed_message);
		// The second string is 256 copies of 长, built from a 256-char array of zero characters
		// with each one replaced.
		for (String text : new String[] { "  ", new String(new char[256]).replace('\0', '长') }) {
			message.setText(text);
			feedback.findViewById(R.id.common_title_bar_tv_right).performClick();
			assertEquals("请输入255个字以内的内容", ShadowToast.getTextOfLatestToast());
		}
		message.setText("希望增加游泳课");
		feedback.findViewById(R.id.common_title_bar_tv_right).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		JSONObject sent = new JSONArray(LearnBallServer.table("feedback")).getJSONObject(0);
		assertEquals("希望增加游泳课", sent.getString("comment"));
		// user_id 1 is the parent logged in above. The server writes 0 when the request carries no
		// session.
		assertEquals(1, sent.getInt("user_id"));
	}

	@Test
	public void onlinePayOpensSwitchedOn() {
		OnlinePayActivity pay = Robolectric.buildActivity(OnlinePayActivity.class).setup().get();
		assertEquals("在线支付", text(pay, R.id.common_title_bar_title));
		assertTrue(((ShSwitchView) pay.findViewById(R.id.switchView)).isOn());
	}

	/**
	 * Each errCode is sent to a freshly built WXEntryActivity, which must show toasts[i] for
	 * codes[i] and finish itself. The last code, -1, is not one of the three named constants used
	 * here and gets the failure text.
	 */
	@Test
	public void weChatAnswers() {
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -1 };
		String[] toasts = { "分享成功", "分享被取消", "分享失败", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
					new Intent().putExtra("errCode", codes[i])).setup().get();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
	}

	/**
	 * A second save replaces the first, so only 徐家汇 and its coordinates come back, compared within
	 * 1e-4.
	 */
	@Test
	public void preferenceKeepsOnePlace() {
		Application app = RuntimeEnvironment.getApplication();
		LearnBallPreference.saveLatLngPref(app, 31.2304, 121.4737, "人民广场");
		LearnBallPreference.saveLatLngPref(app, 31.1904, 121.4337, "徐家汇");
		Location place = LearnBallPreference.getLatLngPref(app);
		assertEquals(31.1904, place.getLatitude(), 1e-4);
		assertEquals(121.4337, place.getLongitude(), 1e-4);
		assertEquals("徐家汇", place.getAddress());
	}

	/** Logs in, opens the app and its Mine tab, and waits for the user's details. */
	private static MainActivity mine(String phone) {
		login(phone, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnMine).performClick();
		idle();
		// The balance label starting with 账户余额 marks that the user's details have arrived, so
		// callers can go straight into the Mine entries.
		waitFor(() -> text(main, R.id.tvBalance).startsWith("账户余额"));
		return main;
	}

	/** Mine, my students, the first student, its schedule. */
	private static ScheduleActivity schedule() {
		MainActivity main = mine(TUTOR);
		main.findViewById(R.id.btnMyStudents).performClick();
		MyStudentsActivity students = next(main, MyStudentsActivity.class);
		ListView list = (ListView) students.findViewById(R.id.lvStudents);
		// The tutor starts with one student, 李强. The item click opens that student's details,
		// whose right title button leads to the schedule.
		waitFor(() -> rows(list) == 1);
		list.performItemClick(row(list, 0), 0, 0);
		StudentsDetailsActivity details = next(students, StudentsDetailsActivity.class);
		assertEquals("李强", text(details, R.id.common_title_bar_title));
		assertTrue(details.findViewById(R.id.datePicker).isShown());
		details.findViewById(R.id.common_title_bar_tv_right).performClick();
		return next(details, ScheduleActivity.class);
	}

	/** Taps the time view and sets that time in the picker that opens. */
	private static void pickTime(Activity activity, int view, int hour, int minute) {
		activity.findViewById(view).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The time dialog's view is the TimePicker itself, so setHour and setMinute set it
		// directly before OK is pressed.
		TimePicker picker = (TimePicker) shadowOf(dialog).getView();
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The label must read as zero-padded hh:mm; for example, 9 and 0 give "09:00".
		assertEquals(String.format("%02d:%02d", hour, minute), text(activity, view));
	}

	/** Taps the view, then the popup's album button; picks a new image file and waits until the field takes its upload's URL. */
	private static byte[] photo(Activity activity, int view, String field) throws Exception {
		// The field's value before the pick lets the wait tell when the upload's URL has replaced
		// it. The file's bytes are returned for comparison with the download.
		Object before = ReflectionHelpers.getField(activity, field);
		File file = pick(activity, view);
		waitFor(() -> !ReflectionHelpers.getField(activity, field).equals(before));
		return Files.readAllBytes(file.toPath());
	}

	/** Picks a new photo from the album for the view; its upload starts in the background. */
	private static File pick(Activity activity, int view) throws Exception {
		activity.findViewById(view).performClick();
		popup().getContentView().findViewById(R.id.btn_photo_album).performClick();
		// Robolectric records the album request instead of opening anything, and it is answered
		// further down.
		Intent request = shadowOf(activity).getNextStartedActivity();
		// The file is named by nanoTime, so each call writes a new file in the cache dir.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8×8 bitmap compressed to JPEG at quality 90 gives a small real image to upload.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	/** A finger dragged across the view from (x0, y0) to (x1, y1). */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		idle();
		// All events share one down time t. The moves are 20 ms apart and the up comes at t+100.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves at quarter steps: a drag of y from 10 to 600 passes 157.5, 305, 452.5 and
			// 600.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The row as the list shows it. */
	private static View row(ListView list, int position) {
		idle();
		// ListView children hold only the visible rows, headers included, so the position is
		// shifted by the header count and the first visible position. With one header and no
		// scrolling, position 0 is child 1.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Types into the latest common_pupo popup and taps its OK. */
	private static void popupOk(String value) {
		View view = popup().getContentView();
		((EditText) view.findViewById(R.id.etContent)).setText(value);
		view.findViewById(R.id.btnOk).performClick();
	}

	/**
	 * Returns the first row whose key equals value as an int, or null when none matches. A row
	 * without the key makes getInt throw.
	 */
	private static JSONObject record(String table, String key, int value) throws Exception {
		JSONArray rows = new JSONArray(LearnBallServer.table(table));
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt(key) == value) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Downloads the whole body from the image host so it can be compared byte for byte.
	 */
	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
