/*
 * Robolectric tests drive the home tabs, the tutor list, tutor search, the tutor detail screen and
 * the invitation popup against LearnBallServer, asserting on screen text, started intents and
 * toasts. They also check the static state that startup fills in LearnBallApplication,
 * HttpClickURL and PreferenceUtil. Failure paths come from setting LearnBallServer.unavailable or
 * calling LearnBallServer.reset() before an action. Since server replies arrive asynchronously,
 * most checks poll through waitFor instead of asserting at once. The private helpers at the end
 * hide the list header offset, fake a pull-to-refresh drag, and retry the invite tap until the
 * children have loaded.
 */
package yodo.learnball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import learnball.server.LearnBallServer;

import org.apache.http.client.CookieStore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.MainActivity;
import yodo.learnball.activities.circle.DiscoverLocationActivity;
import yodo.learnball.activities.circle.ImagesCircleActivity;
import yodo.learnball.activities.main.NewsListActivity;
import yodo.learnball.activities.mine.BabyInfoActivity;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.activities.mine.MyInviationActivity;
import yodo.learnball.activities.teacher.SearchTeacherActivity;
import yodo.learnball.activities.teacher.TeacherDetailActivity;
import yodo.learnball.fragments.MainFragment;
import yodo.learnball.fragments.MineFragment;
import yodo.learnball.fragments.TeachChildCircleFragment;
import yodo.learnball.fragments.TeacherFragment;
import yodo.learnball.model.CategoryModel;
import yodo.learnball.utils.PreferenceUtil;

public class HomeAndTutorsTest extends AppTest {

	@Test
	public void startShowsHomeTabsSwitchAndBackAsksToLeave() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(main) instanceof MainFragment);
		assertTrue(main.findViewById(R.id.btnIndex).isSelected());
		// tabs and pages are parallel arrays, so tapping tabs[i] must show pages[i]. The order
		// ends on btnIndex, which leaves the home page showing before the back-key checks.
		int[] tabs = { R.id.btnTeacher, R.id.btnTeachChildCircle, R.id.btnMine, R.id.btnIndex };
		Class<?>[] pages = { TeacherFragment.class, TeachChildCircleFragment.class, MineFragment.class, MainFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(pages[i], shown(main).getClass());
			for (int tab : tabs) {
				// Exactly one tab is selected after each switch: the one just tapped.
				assertEquals(tab == tabs[i], main.findViewById(tab).isSelected());
			}
		}
		// A true return means the back key is consumed and a confirm dialog opens, instead of the
		// activity finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否退出当前程序", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog. The positive button on the second prompt
		// finishes the activity and, as the last line checks, kills the process.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void startUpLoadsCategoriesAndLogsInWithTheSavedAccount() {
		// Credentials are saved before the activity is built, so startup finds them and logs in
		// without any user input.
		PreferenceUtil pref = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		pref.setUserName(PARENT);
		pref.setPassword(PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The category load and the login finish independently, so the wait covers both.
		waitFor(() -> LearnBallApplication.isLogin() && LearnBallApplication.mCategoryList.size() == 5);
		assertEquals("足球", LearnBallApplication.mCategoryList.get(0).getName());
		assertEquals(1005, LearnBallApplication.mCategoryList.get(4).getId());
		// A successful login leaves the session cookie, named SID, as the first cookie in
		// HttpClickURL's store.
		assertEquals("SID", HttpClickURL.cookieStore.getCookies().get(0).getName());
		assertEquals("上海市黄浦区人民广场", pref.getMyCircleLocationAddress());
		assertEquals("31.2304", pref.getMyCircleLocationLat());
		// Latitude is kept in preferences as a string, but longitude is read back as a double. A
		// delta of 0 demands the exact value.
		assertEquals(121.4737, LearnBallApplication.getAll_lng(), 0);
		main.findViewById(R.id.btnMine).performClick();
		idle();
		// The user name reaches the mine tab only after the profile reply, hence the wait.
		waitFor(() -> "王芳".equals(text(main, R.id.tvUserName)));
	}

	@Test
	public void autoLoginWithAWrongSavedPasswordSaysSo() {
		PreferenceUtil pref = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		pref.setUserName(PARENT);
		pref.setPassword("654321");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LearnBallApplication.isLogin());
		// A rejected login leaves the cookie store null and no session is kept.
		assertNull(HttpClickURL.cookieStore);
	}

	@Test
	public void eachSportTileOpensItsNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> LearnBallApplication.mCategoryList.size() == 5);
		// tiles and sports are parallel arrays. Each tap must start an activity whose category
		// extra has the matching name.
		int[] tiles = { R.id.rl_football, R.id.rl_basketball, R.id.rl_tennis, R.id.rl_yumao, R.id.rl_pingpong };
		String[] sports = { "足球", "篮球", "网球", "羽毛球", "乒乓球" };
		Intent intent = null;
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			intent = shadowOf(main).getNextStartedActivity();
			assertEquals(sports[i], ((CategoryModel) intent.getSerializableExtra("category")).getName());
		}
		// The intent from the last tile tapped (ping-pong) is replayed to open its news list.
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		assertEquals("乒乓球", text(news, R.id.common_title_bar_title));
		ListView list = (ListView) news.findViewById(R.id.lv_list);
		waitFor(() -> rows(list) == 2);
		assertEquals("乒乓球少年锦标赛开赛", rowText(list, 0, R.id.tv_title));
	}

	@Test
	public void tutorListNearestFirstRefreshesLoadsMoreAndOpens() {
		login(PARENT, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnTeacher).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lvTeacher);
		waitFor(() -> rows(list) == 5);
		assertEquals("张伟", rowText(list, 0, R.id.tv_name));
		// Distances below a kilometre show in metres. Longer ones show in kilometres with two
		// decimals, as 1.81km shows.
		assertEquals("878m", rowText(list, 0, R.id.tv_distance));
		assertEquals("1.81km", rowText(list, 1, R.id.tv_distance));
		assertEquals("4.5分", rowText(list, 0, R.id.tv_score));
		// A tutor with no rating shows the unrated text instead of a score.
		assertEquals("暂未评分", rowText(list, 4, R.id.tv_score));
		// With the server down the refresh fails. Header 0 is the pull-to-refresh header: it is
		// measured open right after the drag and must collapse to zero height even though the
		// request failed.
		LearnBallServer.unavailable = true;
		pull(list);
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		header.measure(0, 0);
		assertTrue(header.getMeasuredHeight() > 0);
		waitFor(() -> {
			header.measure(0, 0);
			return header.getMeasuredHeight() == 0;
		});
		LearnBallServer.unavailable = false;
		// The list is ordered nearest first, so after a login as a user at another place a refresh
		// puts a different tutor first.
		switchUser("13800000002");
		pull(list);
		waitFor(() -> "刘洋".equals(rowText(list, 0, R.id.tv_name)));
		// Selecting the last data row (footers excluded) reaches the list end and loads the next
		// page, giving 8 rows.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		waitFor(() -> rows(list) == 8);
		main.findViewById(R.id.ivFootBall).performClick();
		// The refresh starts while the football filter's request is still in flight. The wait then
		// checks that the list ends up holding the filter's two football rows and keeps the
		// football icon selected.
		pull(list); // dragged before the football tutors arrive
		assertTrue(main.findViewById(R.id.ivFootBall).isSelected());
		assertFalse(main.findViewById(R.id.tvAll).isSelected());
		waitFor(() -> rows(list) == 2 && "足球".equals(rowText(list, 1, R.id.tv_type)));
		click(list, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Row 1 of the filtered list carries tutor id 6 into the detail intent.
		assertEquals(6, intent.getIntExtra("tutor_id", 0));
		main.findViewById(R.id.ivSearch).performClick();
		assertEquals(SearchTeacherActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchListsTutorsAndKeepsOpenedOnesInHistory() {
		SearchTeacherActivity search = Robolectric.buildActivity(SearchTeacherActivity.class).setup().get();
		ListView results = (ListView) search.findViewById(R.id.lvTeacher);
		((EditText) search.findViewById(R.id.etKeyWords)).setText("陈");
		waitFor(() -> rows(results) == 1);
		assertEquals("陈静", rowText(results, 0, R.id.tv_name));
		click(results, 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("tutor_id", 0));
		// A fresh activity reads the stored history, so the tutor opened from the results is
		// listed there.
		search = Robolectric.buildActivity(SearchTeacherActivity.class).setup().get();
		ListView history = (ListView) search.findViewById(R.id.history_ListView);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(1, rows(history));
		assertEquals("陈静", rowText(history, 0, R.id.tvName));
		// Tapping a history entry copies its name into the box and reruns the search.
		click(history, 0);
		assertEquals("陈静", text(search, R.id.etKeyWords));
		ListView again = (ListView) search.findViewById(R.id.lvTeacher);
		waitFor(() -> rows(again) == 1);
		((EditText) search.findViewById(R.id.etKeyWords)).setText("");
		search.findViewById(R.id.tvDelHistory).performClick();
		assertEquals(0, rows(history));
		// Deleting history is persisted, so a new search activity also starts with none.
		search = Robolectric.buildActivity(SearchTeacherActivity.class).setup().get();
		assertEquals(0, rows((ListView) search.findViewById(R.id.history_ListView)));
	}

	@Test
	public void detailTapsBeforeItsDetailsArriveDoNothing() {
		login(PARENT, PASSWORD);
		// With the server down the details never arrive. The invite tap and the address tap must
		// then start nothing, not even the login screen.
		LearnBallServer.unavailable = true;
		TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class,
				new Intent().putExtra("tutor_id", 1)).setup().get();
		detail.findViewById(R.id.common_title_bar_tv_right).performClick();
		detail.findViewById(R.id.llAddress).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void detailShowsTheTutorHisPicturesAndPlace() {
		login(PARENT, PASSWORD);
		TeacherDetailActivity detail = detail(1);
		assertEquals("金牌教练", text(detail, R.id.tv_level));
		assertEquals("相距878m", text(detail, R.id.tv_distance));
		assertEquals("足球课", text(detail, R.id.tv_category));
		assertEquals("6-12岁", text(detail, R.id.tv_age));
		assertEquals("150", text(detail, R.id.tv_price));
		assertTrue(text(detail, R.id.tv_inctrduce).startsWith("前职业青训球员"));
		assertEquals("2条评价", text(detail, R.id.tv_evalutionSize));
		assertEquals("4.5分", text(detail, R.id.tv_score));
		ListView evaluations = (ListView) detail.findViewById(R.id.evalution_listview);
		assertEquals(2, rows(evaluations));
		assertEquals("训练安排合理，就是场地有点远。", rowText(evaluations, 0, R.id.tvContent));
		detail.findViewById(R.id.tvCentification).performClick();
		ImagesCircleActivity images = next(detail, ImagesCircleActivity.class);
		assertEquals("1/2", text(images, R.id.circle_images_count));
		waitFor(() -> served(images.findViewById(R.id.images)));
		((ViewPager) images.findViewById(R.id.viewPager)).setCurrentItem(1);
		assertEquals("2/2", text(images, R.id.circle_images_count));
		detail.findViewById(R.id.llAddress).performClick();
		DiscoverLocationActivity place = next(detail, DiscoverLocationActivity.class);
		assertEquals("张伟", text(place, R.id.tv_discover_name));
		assertEquals("上海市黄浦区人民公园足球场", text(place, R.id.tv_discover_address));
	}

	@Test
	public void inviteTutorWithANewChildAndTheTutorFindsIt() {
		// With no login yet, the invite tap opens LoginActivity instead of the popup.
		TeacherDetailActivity detail = detail(2);
		detail.findViewById(R.id.common_title_bar_tv_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		login(PARENT, PASSWORD);
		detail = detail(2);
		View popup = invitePopup(detail, 2).getContentView();
		assertEquals("篮球", ((TextView) popup.findViewById(R.id.tvCourse)).getText().toString());
		((ViewGroup) popup.findViewById(R.id.ll_child)).getChildAt(0).performClick();
		popup.findViewById(R.id.tv_addbaby).performClick();
		BabyInfoActivity baby = next(detail, BabyInfoActivity.class);
		((EditText) baby.findViewById(R.id.ed_babyName)).setText("小明");
		baby.findViewById(R.id.tv_birthday).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2017, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		baby.findViewById(R.id.tv_save).performClick();
		waitFor(baby::isFinishing);
		// Robolectric does not pass a result between the two activities by itself. The baby
		// screen's result code and intent are handed back to the detail screen by hand.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				shadowOf(baby).getResultCode(), shadowOf(baby).getResultIntent());
		// The popup is rebuilt with three children, and the new child is the third row.
		waitFor(() -> childRows(popup()) == 3);
		popup = popup().getContentView();
		LinearLayout children = (LinearLayout) popup.findViewById(R.id.ll_child);
		assertEquals("小明", ((TextView) children.getChildAt(2).findViewById(R.id.tvName)).getText().toString());
		children.getChildAt(2).performClick();
		((EditText) popup.findViewById(R.id.tv_phone)).setText(PARENT);
		popup.findViewById(R.id.btn_inviate).performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// After switching to the other account, that account's invitation list must show the
		// parent's invitation naming the new child.
		switchUser("13900000002");
		MyInviationActivity invitations = Robolectric.buildActivity(MyInviationActivity.class).setup().get();
		ListView list = (ListView) invitations.findViewById(R.id.inviate_listview);
		waitFor(() -> rows(list) == 1);
		assertEquals("王芳", rowText(list, 0, R.id.tvName));
		assertTrue(rowText(list, 0, R.id.tvMessage).startsWith("我的孩子叫小明"));
	}

	@Test
	public void farAndUnratedTutorsInSearchAndDetail() {
		login(PARENT, PASSWORD);
		SearchTeacherActivity search = Robolectric.buildActivity(SearchTeacherActivity.class).setup().get();
		ListView results = (ListView) search.findViewById(R.id.lvTeacher);
		((EditText) search.findViewById(R.id.etKeyWords)).setText("孙");
		waitFor(() -> rows(results) == 1);
		// A far tutor shows in kilometres and an unrated one shows the unrated text, in both the
		// search row and the detail screen.
		assertEquals("5.85km", rowText(results, 0, R.id.tv_distance));
		assertEquals("暂未评分", rowText(results, 0, R.id.tv_score));
		assertEquals("乒乓球", rowText(results, 0, R.id.tv_type));
		TeacherDetailActivity detail = detail(5);
		assertEquals("相距5.85km", text(detail, R.id.tv_distance));
		assertEquals("暂未评分", text(detail, R.id.tv_score));
		assertEquals("0条评价", text(detail, R.id.tv_evalutionSize));
	}

	@Test
	public void searchWithAnEmptyBoxShowsTheHistory() {
		SearchTeacherActivity search = Robolectric.buildActivity(SearchTeacherActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.etKeyWords);
		ListView results = (ListView) search.findViewById(R.id.lvTeacher);
		box.setText("陈");
		waitFor(() -> rows(results) == 1);
		// While results are showing, the history list stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.history_ListView).getVisibility());
		box.setText("无此人");
		waitFor(() -> rows(results) == 0);
		box.setText("");
		// An empty box hides the results and shows the history with its delete control.
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.history_ListView).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.tvDelHistory).getVisibility());
	}

	@Test
	public void invitationNeedsAChildAndAContactAndASession() {
		login(PARENT, PASSWORD);
		TeacherDetailActivity detail = detail(2);
		View popup = invitePopup(detail, 2).getContentView();
		View send = popup.findViewById(R.id.btn_inviate);
		View child = ((ViewGroup) popup.findViewById(R.id.ll_child)).getChildAt(0);
		// Sending with no child selected is refused with a toast.
		send.performClick();
		assertEquals("请至少选择一个孩子", ShadowToast.getTextOfLatestToast());
		child.performClick();
		// Two taps select and then deselect the same child, so none is selected again.
		child.performClick();
		// The toast is cleared first, so the next assertion sees a new refusal and not the earlier
		// one.
		ShadowToast.reset();
		send.performClick();
		assertEquals("请至少选择一个孩子", ShadowToast.getTextOfLatestToast());
		child.performClick();
		// The third tap selects the child, which shows its check mark.
		assertEquals(View.VISIBLE, child.findViewById(R.id.iv_gou).getVisibility());
		send.performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		// A failed check leaves the popup open.
		assertTrue(popup().isShowing());
		((EditText) popup.findViewById(R.id.tv_phone)).setText(PARENT);
		// The server is reset before sending, and the expected outcome is LoginActivity starting,
		// not a success toast.
		LearnBallServer.reset();
		send.performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps 邀请 until the popup lists the user's children (they come from the server). */
	private static PopupWindow invitePopup(TeacherDetailActivity detail, int children) {
		// The first tap may come before the children list has loaded. Each miss dismisses the
		// popup so the next tap opens a fresh one with newer data.
		waitFor(() -> {
			detail.findViewById(R.id.common_title_bar_tv_right).performClick();
			PopupWindow popup = popup();
			if (childRows(popup) == children) {
				return true;
			}
			popup.dismiss();
			return false;
		});
		return popup();
	}

	/**
	 * Returns -1 when the popup is absent or hidden, which keeps that case apart from a popup with
	 * zero children.
	 */
	private static int childRows(PopupWindow popup) {
		return popup == null || !popup.isShowing() ? -1
				: ((ViewGroup) popup.getContentView().findViewById(R.id.ll_child)).getChildCount();
	}

	/**
	 * A non-empty name field is the sign that the tutor's details have loaded.
	 */
	private static TeacherDetailActivity detail(int tutorId) {
		Intent intent = new Intent().putExtra("tutor_id", tutorId);
		TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.tv_name).length() > 0);
		return detail;
	}

	/** Logs in as another user; done once the new session is kept. */
	private static void switchUser(String phone) {
		// The check compares references, not contents, so it passes once login has assigned a
		// different store object.
		CookieStore before = HttpClickURL.cookieStore;
		login(phone, PASSWORD);
		waitFor(() -> HttpClickURL.cookieStore != before);
	}

	/**
	 * Fakes a pull-to-refresh: a press at y=10, a move 390 pixels down over 100 ms, then a release
	 * at the lowest point.
	 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private static void click(ListView list, int row) {
		// The null view is passed as-is. The position is shifted past the headers, and the data
		// row index is passed as the id.
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
	}

	/**
	 * Null entries in the fragment list are skipped. Asserting one visible fragment makes a tab
	 * switch that leaves two showing fail here.
	 */
	private static Fragment shown(MainActivity main) {
		List<Fragment> visible = new ArrayList<Fragment>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				visible.add(f);
			}
		}
		assertEquals(1, visible.size());
		return visible.get(0);
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a new row view from the adapter instead of reading laid-out children, so rows off
		// screen can be read too. The header offset maps row 0 to the first data row.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
