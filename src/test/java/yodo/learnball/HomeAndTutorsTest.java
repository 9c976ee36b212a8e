package yodo.learnball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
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
import yodo.learnball.utils.PreferenceUtil;

public class HomeAndTutorsTest extends AppTest {

	@Test
	public void startShowsHomeTabsSwitchAndBackAsksToLeave() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(main) instanceof MainFragment);
		assertTrue(main.findViewById(R.id.btnIndex).isSelected());
		int[] tabs = { R.id.btnTeacher, R.id.btnTeachChildCircle, R.id.btnMine, R.id.btnIndex };
		Class<?>[] pages = { TeacherFragment.class, TeachChildCircleFragment.class, MineFragment.class, MainFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(pages[i], shown(main).getClass());
			for (int tab : tabs) {
				assertEquals(tab == tabs[i], main.findViewById(tab).isSelected());
			}
		}
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否退出当前程序", shadowOf(dialog).getMessage().toString());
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
		PreferenceUtil pref = PreferenceUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		pref.setUserName(PARENT);
		pref.setPassword(PASSWORD);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> LearnBallApplication.isLogin() && LearnBallApplication.mCategoryList.size() == 5);
		assertEquals("足球", LearnBallApplication.mCategoryList.get(0).getName());
		assertEquals(1005, LearnBallApplication.mCategoryList.get(4).getId());
		assertEquals("SID", HttpClickURL.cookieStore.getCookies().get(0).getName());
		assertEquals("上海市黄浦区人民广场", pref.getMyCircleLocationAddress());
		assertEquals("31.2304", pref.getMyCircleLocationLat());
		assertEquals(121.4737, LearnBallApplication.getAll_lng(), 0);
	}

	@Test
	public void sportTileOpensItsNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> LearnBallApplication.mCategoryList.size() == 5);
		main.findViewById(R.id.rl_tennis).performClick();
		NewsListActivity news = next(main, NewsListActivity.class);
		assertEquals("网球", text(news, R.id.common_title_bar_title));
		ListView list = (ListView) news.findViewById(R.id.lv_list);
		waitFor(() -> rows(list) == 2);
		assertEquals("青少年网球公开赛落幕", rowText(list, 0, R.id.tv_title));
	}

	@Test
	public void tutorListNearestFirstRefreshesLoadsMoreAndOpens() {
		login(PARENT, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnTeacher).performClick();
		ListView list = (ListView) main.findViewById(R.id.lvTeacher);
		waitFor(() -> rows(list) == 8);
		assertEquals("张伟", rowText(list, 0, R.id.tv_name));
		assertEquals("877m", rowText(list, 0, R.id.tv_distance));
		assertEquals("吴磊", rowText(list, 7, R.id.tv_name));
		login("13800000002", PASSWORD);
		pull(list);
		waitFor(() -> rows(list) == 8 && "刘洋".equals(rowText(list, 0, R.id.tv_name)));
		main.findViewById(R.id.ivFootBall).performClick();
		assertFalse(main.findViewById(R.id.tvAll).isSelected());
		waitFor(() -> rows(list) == 2 && "足球".equals(rowText(list, 1, R.id.tv_type)));
		click(list, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(6, intent.getIntExtra("tutor_id", 0));
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private static void click(ListView list, int row) {
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
	}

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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int row, int id) {
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
