package yodo.learnball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

/** Issue 10: log in, register, passwords, the Mine tab, the personal home and the children. */
@Config(qualifiers = "zh-rCN")
public class AccountTest extends AppTest {

	private static final String WRONG = "用户名或密码错误";

	@Test
	public void loginFromMineTabKeepsSessionAndShowsUser() {
		MainActivity main = mineTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notlogin).getVisibility());
		click(main, R.id.tvLogin);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.ed_username, PARENT);
		type(login, R.id.ed_password, PASSWORD);
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		assertTrue(HttpClickURL.cookieStore.getCookies().size() > 0);
		PreferenceUtil pref = PreferenceUtil.getInstance(login);
		assertEquals(PARENT + PASSWORD, pref.getUserName() + pref.getPassword());
		assertEquals(1, login.getSharedPreferences("learnball", 0).getInt("userid", 0));
		assertEquals("上海市黄浦区人民广场", pref.getMyCircleLocationAddress());
		assertEquals("31.2304/121.4737", pref.getMyCircleLocationLat() + "/" + pref.getMyCircleLocationLng());
		assertEquals(121.4737, LearnBallApplication.getAll_lng(), 0);
		back(main, login);
		waitFor(() -> text(main, R.id.tvUserName).equals("王芳"));
		assertEquals(View.GONE, main.findViewById(R.id.ll_notlogin).getVisibility());
	}

	@Test
	public void loginNeedsBothFieldsAndTheRightPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.inpunt_username_null), toast());
		type(login, R.id.ed_username, PARENT);
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.inpunt_password_null), toast());
		type(login, R.id.ed_password, "654321");
		click(login, R.id.btn_login);
		waitFor(() -> WRONG.equals(toast()));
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
		assertEquals(View.GONE, main.findViewById(R.id.ll_isTeacher).getVisibility());
		waitFor(() -> ((ImageView) main.findViewById(R.id.ivLogo)).getDrawable() != null);
		int[] entries = { R.id.ivSet, R.id.tv_teacher, R.id.rl_collect, R.id.rl_message, R.id.rl_feedback, R.id.rl_about_app };
		List<Class<?>> screens = Arrays.<Class<?>> asList(PersonalHomeActivity.class, ApplyTeacherActivity.class,
				MyCollectActivity.class, MyMessageActivity.class, FeedBackActivity.class, AboutActivity.class);
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
			assertEquals(i == 0, started.hasExtra("userInfo"));
		}
		click(main, R.id.rl_business_cooperation);
		AlertDialog call = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:000-0000-0000", dial.getAction() + " " + dial.getData());

		api("/user/updateUserInfo?name=" + URLEncoder.encode("王小芳", "UTF-8"));
		pull(main.findViewById(R.id.refresh_layout));
		waitFor(() -> text(main, R.id.tvUserName).equals("王小芳"));
		assertFalse(((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.refresh_layout)).isRefreshing());
	}

	// helpers

	private static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btnMine);
		idle();
		return main;
	}

	/** Hands the result that a finished activity set to the one that started it for that result. */
	private static void back(Activity to, Activity finished) {
		ShadowActivity result = shadowOf(finished);
		shadowOf(to).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
		idle();
	}

	/** A pull-down on the refresh layout, then the delay the Mine tab waits before it reloads. */
	private static void pull(View refresh) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** What the server answers this path with the app's session. */
	private static JSONObject api(String path) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(HttpClickURL.cookieStore);
		return new JSONObject(EntityUtils.toString(client.execute(new HttpPost("http://app.example:81" + path)).getEntity(), "UTF-8"));
	}

	private static List<String> names(View list, int id) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			names.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(id)).getText().toString());
		}
		return names;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
