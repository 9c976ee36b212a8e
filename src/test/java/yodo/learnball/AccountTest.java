/*
 * Drives the account screens end to end under Robolectric against a local LearnBallServer: each
 * test logs in or builds an activity, types into fields, clicks views, then checks toasts, started
 * intents, views and the server's stored tables. Started activities are not launched for real;
 * intents are taken from the shadow's started queue and results are handed back with
 * receiveResult. Server replies arrive asynchronously, so checks after a request poll with
 * waitFor, while purely local validation is asserted at once.
 */
package yodo.learnball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import learnball.server.LearnBallServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import yodo.learnball.HttpClickURL;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.MainActivity;
import yodo.learnball.activities.mine.AboutActivity;
import yodo.learnball.activities.mine.ApplyTeacherActivity;
import yodo.learnball.activities.mine.BabyInfoActivity;
import yodo.learnball.activities.mine.FeedBackActivity;
import yodo.learnball.activities.mine.FrorgetPasswordActivity;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.activities.mine.ModifyTeacherInfoActivity;
import yodo.learnball.activities.mine.MyCollectActivity;
import yodo.learnball.activities.mine.MyInviationActivity;
import yodo.learnball.activities.mine.MyMessageActivity;
import yodo.learnball.activities.mine.MyStudentsActivity;
import yodo.learnball.activities.mine.PersonalHomeActivity;
import yodo.learnball.activities.mine.RegisterActivity;
import yodo.learnball.activities.mine.RegisterCodeActivity;
import yodo.learnball.activities.mine.UpdatePasswordActivity;
import yodo.learnball.activities.teacher.TeacherDetailActivity;
import yodo.learnball.utils.PreferenceUtil;
import yodo.learnball.widght.CustomDialog;

/** Log in, register, passwords, the Mine tab, the personal home and the children. */
public class AccountTest extends AppTest {

	/**
	 * Server message for a wrong user name or password, compared against the latest toast.
	 */
	private static final String WRONG = "用户名或密码错误";

	@Test
	public void loginFromMineTabKeepsSessionAndShowsUser() {
		MainActivity main = mineTab();
		// Logged out, the Mine tab shows the not-logged-in block and hides the settings icon.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notlogin).getVisibility());
		assertFalse(main.findViewById(R.id.ivSet).isShown());
		click(main, R.id.tv_teacher);
		// Tapping the teacher entry while logged out must start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.tvLogin);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.ed_username, PARENT);
		type(login, R.id.ed_password, PASSWORD);
		click(login, R.id.btn_login);
		// Login finishes its activity only after the server replies, hence the poll.
		waitFor(login::isFinishing);
		// A session cookie must now sit in the shared store that the app's requests use.
		assertTrue(HttpClickURL.cookieStore.getCookies().size() > 0);
		PreferenceUtil pref = PreferenceUtil.getInstance(login);
		// Credentials are saved as typed; joining them checks both in one assertion.
		assertEquals(PARENT + PASSWORD, pref.getUserName() + pref.getPassword());
		// Read straight from the preferences file, since the user id is stored as an int under
		// "userid".
		assertEquals(1, login.getSharedPreferences("learnball", 0).getInt("userid", 0));
		assertEquals("上海市黄浦区人民广场", pref.getMyCircleLocationAddress());
		// Login also saves the circle location from the server; latitude and longitude are joined
		// with "/" to compare both at once.
		assertEquals("31.2304/121.4737", pref.getMyCircleLocationLat() + "/" + pref.getMyCircleLocationLng());
		// The application-wide longitude must match exactly, so the tolerance is zero.
		assertEquals(121.4737, LearnBallApplication.getAll_lng(), 0);
		// Hands the login result back to the Mine tab, which is expected to reload and show the
		// user.
		back(main, login);
		waitFor(() -> text(main, R.id.tvUserName).equals("王芳"));
		assertEquals(View.GONE, main.findViewById(R.id.ll_notlogin).getVisibility());
	}

	@Test
	public void loginNeedsBothFieldsAndTheRightPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are rejected locally, so the toast is checked without waiting.
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.inpunt_username_null), toast());
		type(login, R.id.ed_username, PARENT);
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.inpunt_password_null), toast());
		type(login, R.id.ed_password, "654321");
		click(login, R.id.btn_login);
		// A wrong password is known only from the server reply, so this one is polled.
		waitFor(() -> WRONG.equals(toast()));
		// Neither logged in nor finished: the screen stays for another try.
		assertFalse(LearnBallApplication.isLogin() || login.isFinishing());
	}

	@Test
	public void mineTabShowsUserAndOpensItsEntries() throws Exception {
		login(PARENT, PASSWORD);
		MainActivity main = mineTab();
		waitFor(() -> text(main, R.id.tvUserName).equals("王芳"));
		assertEquals("账户余额： ￥ 128.5", text(main, R.id.tvBalance));
		assertEquals(Arrays.asList("朵朵", "乐乐"), names(main.findViewById(R.id.line_baby), R.id.tv_name));
		assertEquals("申请当教练", text(main, R.id.tv_teacher));
		// A parent who is not a tutor gets the apply entry and no tutor block.
		assertEquals(View.GONE, main.findViewById(R.id.ll_isTeacher).getVisibility());
		// The avatar loads asynchronously, so wait until a drawable is set.
		waitFor(() -> ((ImageView) main.findViewById(R.id.ivLogo)).getDrawable() != null);
		// Parallel arrays: tapping entries[i] must start screens[i].
		int[] entries = { R.id.ivSet, R.id.tv_teacher, R.id.rl_collect, R.id.rl_message, R.id.rl_feedback, R.id.rl_about_app };
		List<Class<?>> screens = Arrays.<Class<?>> asList(PersonalHomeActivity.class, ApplyTeacherActivity.class,
				MyCollectActivity.class, MyMessageActivity.class, FeedBackActivity.class, AboutActivity.class);
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
			// Only the settings entry, index 0, passes the user info extra.
			assertEquals(i == 0, started.hasExtra("userInfo"));
		}
		// Business cooperation asks for confirmation first, then starts the dialer with a tel:
		// Uri.
		click(main, R.id.rl_business_cooperation);
		confirm();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:000-0000-0000", dial.getAction() + " " + dial.getData());

		// Renames the user through the app's own session behind its back, so only a
		// pull-to-refresh can reveal the change.
		api("/user/updateUserInfo?name=" + URLEncoder.encode("王小芳", "UTF-8"));
		pull(main.findViewById(R.id.refresh_layout));
		waitFor(() -> text(main, R.id.tvUserName).equals("王小芳"));
		// The spinner must be off once the reload has finished.
		assertFalse(((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.refresh_layout)).isRefreshing());
	}

	@Test
	public void tutorStateDecidesTheTeacherEntry() {
		login(TUTOR, PASSWORD);
		MainActivity main = mineTab();
		// A tutor account gets the tutor label on the entry and the tutor block below it.
		waitFor(() -> text(main, R.id.tv_teacher).equals("我是教练"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_isTeacher).getVisibility());
		click(main, R.id.tv_teacher);
		Intent modify = shadowOf(main).getNextStartedActivity();
		assertEquals(ModifyTeacherInfoActivity.class.getName(), modify.getComponent().getClassName());
		// The tutor id from the user info travels in the modify screen's intent.
		assertEquals(1, modify.getIntExtra("tutor_id", 0));
		click(main, R.id.btn_myInviation);
		assertEquals(MyInviationActivity.class.getName(), started(main));
		click(main, R.id.btnMyStudents);
		assertEquals(MyStudentsActivity.class.getName(), started(main));
	}

	@Test
	public void pullWithoutSessionShowsLoggedOutAndOpensLogin() {
		login(PARENT, PASSWORD);
		MainActivity main = mineTab();
		waitFor(() -> text(main, R.id.tvUserName).equals("王芳"));
		// After the server reset, the reload is expected to log the app out and start the login
		// screen.
		LearnBallServer.reset();
		pull(main.findViewById(R.id.refresh_layout));
		waitFor(() -> !LearnBallApplication.isLogin());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notlogin).getVisibility());
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void registerMakesAccountThenOffersToAddChild() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		RegisterCodeActivity codeScreen = next(login, RegisterCodeActivity.class);
		String phone = "18912345678";
		type(codeScreen, R.id.ed_regist_uasename, phone);
		click(codeScreen, R.id.tv_get_validy);
		// Waits until the code button is disabled, which it is once the code request has gone out.
		waitFor(() -> !codeScreen.findViewById(R.id.tv_get_validy).isEnabled());
		// Reads the code the server issued for that phone and types it in.
		type(codeScreen, R.id.ed_validy, LearnBallServer.code(phone));
		click(codeScreen, R.id.btn_submit);
		// Submit checks the code over the network, so wait until the next activity has been
		// started.
		waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);
		RegisterActivity register = next(codeScreen, RegisterActivity.class);
		type(register, R.id.ed_password, "abc123");
		type(register, R.id.ed_password_confirm, "abc123");
		click(register, R.id.cb_muses_clause);
		click(register, R.id.btn_submit);
		// A successful registration shows a CustomDialog offering to add a child.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// The server's users table must hold the new phone with the chosen password.
		assertTrue(LearnBallServer.table("users").contains("\"cellphone\":\"" + phone + "\",\"password\":\"abc123\""));
		// The positive button accepts the offer and opens the child screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		BabyInfoActivity baby = next(register, BabyInfoActivity.class);
		type(baby, R.id.ed_babyName, "豆豆");
		// Months count from 0, so 0 means January.
		pickBirthday(baby, 2020, 0, 2);
		click(baby, R.id.tv_save);
		waitFor(baby::isFinishing);
		assertTrue(LearnBallServer.table("children").contains("\"name\":\"豆豆\""));
	}

	@Test
	public void registerChecksPhoneCodeAndPasswords() {
		RegisterCodeActivity codeScreen = Robolectric.buildActivity(RegisterCodeActivity.class).setup().get();
		click(codeScreen, R.id.tv_get_validy);
		assertEquals("请输入手机号码", toast());
		// Phones with a rejected prefix, ten digits, twelve digits or a letter; each fails the
		// local format check.
		for (String phone : new String[] { "14712345678", "1381234567", "138123456789", "13a12345678" }) {
			type(codeScreen, R.id.ed_regist_uasename, phone);
			click(codeScreen, R.id.tv_get_validy);
			// The phone doubles as the assertion message, so a failure names the number at fault.
			assertEquals(phone, "请输入号码的正确格式", toast());
		}
		// An already registered number is refused by the server.
		type(codeScreen, R.id.ed_regist_uasename, PARENT);
		click(codeScreen, R.id.tv_get_validy);
		waitFor(() -> "该手机号已注册".equals(toast()));
		type(codeScreen, R.id.ed_regist_uasename, "15812345678");
		click(codeScreen, R.id.btn_submit);
		// Submit without a code is caught before any request is made.
		assertEquals("请输入验证码", toast());
		click(codeScreen, R.id.tv_get_validy);
		// A code must exist before a wrong one can be tested against it.
		waitFor(() -> LearnBallServer.code("15812345678") != null);
		type(codeScreen, R.id.ed_validy, "000000");
		click(codeScreen, R.id.btn_submit);
		waitFor(() -> "验证码错误".equals(toast()));

		// Built directly with phone and uuid extras; the final submit below is expected to be
		// refused as an expired verification.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("phone", "15812345678").putExtra("uuid", "x")).setup().get();
		// Each row holds password, confirmation and expected toast; the checks fire in order for
		// empty, too short, then clause not accepted.
		String[][] cases = { { "", "", register.getString(R.string.inpunt_password_null) }, { "12345", "12345", "密码长度不正确" },
				{ "123456", "123456", "请先阅读并同意条款" } };
		for (String[] c : cases) {
			type(register, R.id.ed_password, c[0]);
			type(register, R.id.ed_password_confirm, c[1]);
			click(register, R.id.btn_submit);
			assertEquals(c[2], toast());
		}
		// Accepting the clause lets the mismatch check be reached.
		click(register, R.id.cb_muses_clause);
		type(register, R.id.ed_password_confirm, "654321");
		click(register, R.id.btn_submit);
		assertEquals("两次密码输入不一致", toast());
		type(register, R.id.ed_password_confirm, "123456");
		click(register, R.id.btn_submit);
		waitFor(() -> "验证已失效，请重新获取验证码".equals(toast()));
		assertFalse(LearnBallApplication.isLogin());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		FrorgetPasswordActivity forget = next(login, FrorgetPasswordActivity.class);
		type(forget, R.id.ed_uasename, PARENT);
		click(forget, R.id.tv_get_captcha);
		// Wait until the server has issued a code for the phone before reading it.
		waitFor(() -> LearnBallServer.code(PARENT) != null);
		type(forget, R.id.ed_captcha, LearnBallServer.code(PARENT));
		type(forget, R.id.ed_password, "654321");
		click(forget, R.id.btn_submit);
		waitFor(forget::isFinishing);
		assertEquals("密码设置成功", toast());
		// The old password must now fail and the new one succeed.
		tryLogin(PARENT, PASSWORD);
		waitFor(() -> WRONG.equals(toast()));
		login(PARENT, "654321");
	}

	@Test
	public void forgottenPasswordNeedsRegisteredPhoneAndRightCode() {
		FrorgetPasswordActivity forget = Robolectric.buildActivity(FrorgetPasswordActivity.class).setup().get();
		// Ten digits fail the local phone check before any request.
		type(forget, R.id.ed_uasename, "1380000000");
		click(forget, R.id.tv_get_captcha);
		assertEquals("请输入正确的手机号码", toast());
		// A valid but unregistered number is refused by the server.
		type(forget, R.id.ed_uasename, "13700000000");
		click(forget, R.id.tv_get_captcha);
		waitFor(() -> "该手机号未注册".equals(toast()));
		type(forget, R.id.ed_uasename, "13800000002");
		click(forget, R.id.tv_get_captcha);
		waitFor(() -> LearnBallServer.code("13800000002") != null);
		type(forget, R.id.ed_captcha, "000000");
		type(forget, R.id.ed_password, "654321");
		click(forget, R.id.btn_submit);
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code changes nothing, so the original password still logs in.
		login("13800000002", PASSWORD);
	}

	@Test
	public void changedPasswordIsCheckedByServerAndLogsIn() {
		login(PARENT, PASSWORD);
		PersonalHomeActivity home = personalHome();
		click(home, R.id.update_password);
		UpdatePasswordActivity update = next(home, UpdatePasswordActivity.class);
		// The change screen shows the logged-in phone as read-only text.
		assertEquals(PARENT, text(update, R.id.tv_phone));
		type(update, R.id.ed_old_password, "111111");
		type(update, R.id.ed_new_password, "654321");
		click(update, R.id.common_title_bar_tv_right);
		// Wrong old password: the server refuses, the progress dialog closes and the screen stays
		// open.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(update.isFinishing());
		type(update, R.id.ed_old_password, PASSWORD);
		click(update, R.id.common_title_bar_tv_right);
		// Success finishes both this screen and the personal home and starts login.
		waitFor(update::isFinishing);
		assertTrue(home.isFinishing());
		next(update, LoginActivity.class);
		tryLogin(PARENT, PASSWORD);
		waitFor(() -> WRONG.equals(toast()));
		// Only the new password logs in after the change.
		LoginActivity again = tryLogin(PARENT, "654321");
		waitFor(again::isFinishing);
	}

	@Test
	public void changePasswordChecksItsFields() {
		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		// Rows cover an empty old password, a blank new one, five characters plus a space, and a
		// new password equal to the old; the second and third rows show the new value is trimmed
		// first, since "65432 " counts as five characters.
		String[][] cases = { { "", "654321", "请输入旧密码" }, { PASSWORD, " ", "请输入新密码" },
				{ PASSWORD, "65432 ", "密码长度在6位及以上" }, { PASSWORD, PASSWORD, "新密码不能和旧密码相同" } };
		for (String[] c : cases) {
			type(update, R.id.ed_old_password, c[0]);
			type(update, R.id.ed_new_password, c[1]);
			click(update, R.id.common_title_bar_tv_right);
			assertEquals(c[2], toast());
		}
	}

	@Test
	public void personalHomeSavesNicknameAndUploadedAvatar() throws Exception {
		login(PARENT, PASSWORD);
		PersonalHomeActivity home = personalHome();
		// Nickname and parent role come preloaded from the logged-in user.
		assertEquals("乐乐妈妈", text(home, R.id.ed_nickname));
		assertEquals("妈妈", text(home, R.id.tv_month));
		type(home, R.id.ed_nickname, "朵朵妈妈");
		click(home, R.id.iv_logo);
		// The album button starts a GET_CONTENT pick for images.
		popup().getContentView().findViewById(R.id.btn_photo_album).performClick();
		Intent album = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", album.getAction() + " " + album.getType());
		// Writes a real 8 by 8 PNG into the app's external files folder and returns its file Uri
		// as the pick result.
		File photo = new File(home.getExternalFilesDir(null), "photo.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png.toByteArray());
		}
		shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		click(home, R.id.common_title_bar_tv_right);
		waitFor(home::isFinishing);
		// Reads the saved profile back from the server with the app's session.
		JSONObject me = api("/user/getUserInfo").getJSONObject("data");
		assertEquals("朵朵妈妈", me.getString("nickName"));
		// The avatar path must be a six-digit folder and an eight-character word name ending in
		// .jpg.
		assertTrue(me.getString("headUrl"), me.getString("headUrl").matches("/\\d{6}/\\w{8}\\.jpg"));
		// Bytes fetched from the image host must equal the PNG that was picked.
		assertArrayEquals(png.toByteArray(), EntityUtils.toByteArray(new DefaultHttpClient().execute(
				new HttpGet("http://img.example" + me.getString("headUrl"))).getEntity()));
	}

	@Test
	public void personalHomeSkipsCancelledCameraAndReportsRefusedSave() {
		login(PARENT, PASSWORD);
		PersonalHomeActivity home = personalHome();
		click(home, R.id.iv_logo);
		popup().getContentView().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera returns no data and must leave the screen usable.
		shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
		type(home, R.id.ed_nickname, "朵朵妈妈");
		// Clearing cookies makes the save reach the server without a session.
		HttpClickURL.cookieStore.clear();
		click(home, R.id.common_title_bar_tv_right);
		// The refusal surfaces as the please-log-in toast and the screen stays open.
		waitFor(() -> "请先登录".equals(toast()));
		assertFalse(home.isFinishing());
	}

	@Test
	public void familyListShowsLinkedMembersAndPickedContactIsInvited() {
		// Serves the contacts authority from AddressBook so a pick resolves to the phone in its
		// Uri.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		login("13800000003", PASSWORD);
		PersonalHomeActivity home = personalHome();
		View family = home.findViewById(R.id.line_family_info);
		// Tapping the arrow expands the linked family list.
		click(home, R.id.iv_family);
		assertEquals(View.VISIBLE, family.getVisibility());
		assertEquals(Arrays.asList("乐乐妈妈"), names(family, R.id.tv_name));
		// An unregistered number is refused by the server.
		pickContact(home, "13700000000");
		waitFor(() -> "该手机号未注册".equals(toast()));
		pickContact(home, "13800000002");
		// The newly linked member is listed first.
		waitFor(() -> names(family, R.id.tv_name).equals(Arrays.asList("小宇爸爸", "乐乐妈妈")));
		View newest = ((ViewGroup) family).getChildAt(0).findViewById(R.id.iv_logo);
		// Its avatar must come from the boy drawable, checked through the resource it was created
		// from.
		assertEquals(R.drawable.personal_information_boy, shadowOf(((ImageView) newest).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		login(PARENT, PASSWORD);
		MainActivity main = mineTab();
		waitFor(() -> text(main, R.id.tvUserName).equals("王芳"));
		click(main, R.id.ivSet);
		PersonalHomeActivity home = next(main, PersonalHomeActivity.class);
		click(home, R.id.btn_logout);
		confirm();
		waitFor(home::isFinishing);
		assertFalse(LearnBallApplication.isLogin());
		assertEquals("", PreferenceUtil.getInstance(home).getUserName() + PreferenceUtil.getInstance(home).getPassword());
		// The server now answers the old session with code 410.
		assertEquals(410, api("/user/getUserInfo").getInt("code"));
		back(main, home);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notlogin).getVisibility());
	}

	@Test
	public void childAddedShowsInPersonalHomeAndInvitePopup() {
		login(PARENT, PASSWORD);
		PersonalHomeActivity home = personalHome();
		// Teacher screen for tutor 1, built directly alongside the personal home.
		TeacherDetailActivity teacher = Robolectric.buildActivity(TeacherDetailActivity.class,
				new Intent().putExtra("tutor_id", 1)).setup().get();
		// Waits for both the tutor's name and the childList field, read by reflection, before
		// opening the invite popup.
		waitFor(() -> text(teacher, R.id.tv_name).length() > 0 && ReflectionHelpers.getField(teacher, "childList") != null);
		// The right title text opens the invite popup listing the children.
		click(teacher, R.id.common_title_bar_tv_right);
		View invite = popup().getContentView();
		assertEquals(Arrays.asList("乐乐", "朵朵"), names(invite.findViewById(R.id.ll_child), R.id.tvName));
		invite.findViewById(R.id.tv_addbaby).performClick();
		BabyInfoActivity baby = next(teacher, BabyInfoActivity.class);
		click(baby, R.id.tv_save);
		// The name is checked before the birthday.
		assertEquals("请输入孩子姓名", toast());
		type(baby, R.id.ed_babyName, "豆豆");
		click(baby, R.id.tv_save);
		assertEquals("请输入孩子生日", toast());
		click(baby, R.id.rb_girl);
		// Month 5 is June because months count from 0; the field shows it in year-month-day
		// Chinese form.
		pickBirthday(baby, 2019, 5, 1);
		assertEquals("2019年6月1日", text(baby, R.id.tv_birthday));
		click(baby, R.id.tv_save);
		waitFor(baby::isFinishing);
		// A girl is stored as gender 2 and the birthday as midnight of that day.
		assertTrue(LearnBallServer.table("children").contains("\"name\":\"豆豆\",\"gender\":2,\"birthday\":\"2019-06-01 00:00:00\""));
		// The personal home lists the new child first without being reloaded.
		assertEquals("豆豆", names(home.findViewById(R.id.line_family_info), R.id.tv_name).get(0));
		back(teacher, baby);
		// Returning to the teacher screen rebuilds the popup, so wait for a new content view.
		waitFor(() -> popup().getContentView() != invite);
		assertEquals(Arrays.asList("乐乐", "朵朵", "豆豆"), names(popup().getContentView().findViewById(R.id.ll_child), R.id.tvName));
	}

	@Test
	public void childEditedAndRemovedFromMineTab() {
		login(PARENT, PASSWORD);
		MainActivity main = mineTab();
		View children = main.findViewById(R.id.line_baby);
		// The tap below on index 1 opens the second child for editing.
		waitFor(() -> names(children, R.id.tv_name).equals(Arrays.asList("朵朵", "乐乐")));
		((ViewGroup) children).getChildAt(1).performClick();
		BabyInfoActivity baby = next(main, BabyInfoActivity.class);
		// The child loads with its name and a year-month-day birthday.
		assertEquals("乐乐 2016-05-01", text(baby, R.id.ed_babyName) + " " + text(baby, R.id.tv_birthday));
		assertTrue(((android.widget.RadioButton) baby.findViewById(R.id.rb_boy)).isChecked());
		type(baby, R.id.ed_babyName, "乐乐哥");
		click(baby, R.id.tv_save);
		waitFor(baby::isFinishing);
		back(main, baby);
		waitFor(() -> names(children, R.id.tv_name).equals(Arrays.asList("朵朵", "乐乐哥")));
		// The edit keeps gender 1 and the birthday as stored.
		assertTrue(LearnBallServer.table("children").contains("\"name\":\"乐乐哥\",\"gender\":1,\"birthday\":\"2016-05-01 00:00:00\""));
		View first = ((ViewGroup) children).getChildAt(0);
		// A long press: down, then the looper idled past the long-press timeout, then up at the
		// same spot.
		long t = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		first.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		// A long press must not open the edit screen; it asks to delete instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		confirm();
		waitFor(() -> names(children, R.id.tv_name).equals(Arrays.asList("乐乐哥")));
		// Confirming removes that child from the server too.
		assertFalse(LearnBallServer.table("children").contains("朵朵"));
	}

	// helpers

	/** The logged-in user's personal home, opened from the Mine tab. */
	private static PersonalHomeActivity personalHome() {
		// Waits for the user name so the settings entry has user info to pass on.
		MainActivity main = mineTab();
		waitFor(() -> text(main, R.id.tvUserName).length() > 0);
		click(main, R.id.ivSet);
		return next(main, PersonalHomeActivity.class);
	}

	/** Long-presses the family arrow and picks the contact whose id is that phone number. */
	private static void pickContact(PersonalHomeActivity home, String phone) {
		// A long click on the arrow starts a contact pick instead of toggling the list.
		home.findViewById(R.id.iv_family).performLongClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI, pick.getAction() + " " + pick.getData());
		// The contact Uri ends in the phone, which AddressBook echoes back as both id and number.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, phone)));
	}

	/**
	 * Starts a login with the given credentials and returns at once; callers wait on its toast or
	 * its finish.
	 */
	private static LoginActivity tryLogin(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_username, phone);
		type(login, R.id.ed_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	/** Picks the date in the date picker that the birthday field opens (month from 0). */
	private static void pickBirthday(BabyInfoActivity baby, int year, int month, int day) {
		click(baby, R.id.tv_birthday);
		// Idling lets the date dialog show before it is fetched, and later lets the chosen date be
		// applied.
		idle();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Contacts whose id is their phone number. */
	public static class AddressBook extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The contact lookup has no selection: one row whose id is the Uri's last segment,
			// marked as having a phone.
			if (selection == null) {
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				contact.addRow(new Object[] { uri.getLastPathSegment(), 1 });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE });
			// Everything after '=' in the selection becomes the number, so a selection like x=123
			// returns 123 with phone type 2, which is mobile.
			phones.addRow(new Object[] { selection.substring(selection.indexOf('=') + 1), 2 });
			return phones;
		}
	}

	private static MainActivity mineTab() {
		// Builds a fresh main screen on each call and switches it to the Mine tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btnMine);
		idle();
		return main;
	}

	/** Hands the result that a finished activity set to the one that started it for that result. */
	private static void back(Activity to, Activity finished) {
		// Delivers the finished activity's result code and data to the other one, using the
		// finished activity's own intent as the request.
		ShadowActivity result = shadowOf(finished);
		shadowOf(to).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
		idle();
	}

	/** A pull-down on the refresh layout, then the delay the Mine tab waits before it reloads. */
	private static void pull(View refresh) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 200 and 600, up at 600: a long downward drag at x 100, all
		// stamped with the same time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// 1500 ms of looper time covers the Mine tab's delayed reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** What the server answers this path with the app's session. */
	private static JSONObject api(String path) throws Exception {
		// Shares the app's cookie store so requests run as the app's logged-in user; every call is
		// a POST, even for query-style paths.
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(HttpClickURL.cookieStore);
		return new JSONObject(EntityUtils.toString(client.execute(new HttpPost("http://app.example:81" + path)).getEntity(), "UTF-8"));
	}

	private static List<String> names(View list, int id) {
		List<String> names = new ArrayList<String>();
		// Collects the text of that view id from each direct child, in on-screen order.
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			names.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(id)).getText().toString());
		}
		return names;
	}

	private static String started(Activity a) {
		// Class name of the next started activity; it throws if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Presses the positive button of the latest alert dialog. */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler and its follow-up run.
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sets the text directly, without key events, though text watchers still fire.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
