package yodo.learnball;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import learnball.server.LearnBallServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.mine.LoginActivity;

/** Base of the job tests: a fresh server replacement and app state for each test; text is measured as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	/** Seeded accounts (stubs/server/data.json); every password is 123456. */
	protected static final String PARENT = "13800000001";
	protected static final String TUTOR = "13900000001";
	protected static final String PASSWORD = "123456";

	/**
	 * Runs before every test, so no test depends on state left behind by another one.
	 */
	@Before
	public void freshServerAndApp() throws Exception {
		LearnBallServer.start();
		// Returns the server's tables to the seed data, so row counts and "last row" lookups start
		// from the same point in every test.
		LearnBallServer.reset();
		// Drops the cookies of the previous test's session, so each test starts logged out.
		HttpClickURL.cookieStore = null;
		LearnBallApplication.setIsLogin(false);
		LearnBallApplication.mCategoryList.clear();
		LearnBallApplication.activityS.clear();
		LearnBallApplication.activityList.clear();
		LearnBallApplication.setLat(0);
		LearnBallApplication.setLng(0);
		// Screens of earlier tests stay subscribed to the default bus: give each test a new one.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		// With the static instance cleared, EventBus.getDefault() builds a new bus on its next
		// call.
		bus.set(null, null);
	}

	/** Runs the main looper until the condition holds (server answers arrive on it); fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// At most 200 rounds of 50 ms, so about 10 s. If the condition already holds, the looper
		// is not idled at all.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checked once more after the last sleep, so an answer that arrived during that sleep
		// still counts.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through LoginActivity, as a user does. */
	protected static void login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_username)).setText(phone);
		((EditText) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// LoginActivity finishes only after a successful login, so a rejected password ends in
		// "timed out".
		waitFor(login::isFinishing);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a list, without its header and footer views. */
	protected static int rows(ListView list) {
		// For example, a count of 7 with one header and one footer gives 5 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Whether an image view shows a picture that the server replacement served (its shapes are 120 px wide). */
	protected static boolean served(View image) {
		Drawable shown = ((ImageView) image).getDrawable();
		// A placeholder or any other drawable that is not a bitmap counts as not served.
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 120;
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Starts, as Android would, the activity that the given one asked for last. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// This takes the intent off the queue, so a second call returns the activity started after
		// it.
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		// Built from the captured intent, so its extras reach the new activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A provider of the device's content that only answers queries. */
	public abstract static class QueryProvider extends ContentProvider {
		/**
		 * Every write operation does nothing and reports nothing changed. Subclasses supply
		 * query().
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
