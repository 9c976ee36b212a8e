/*
 * Seeds a saved account and lets MainActivity start against the stub server. It polls the main
 * looper until both categories and login arrive, then dumps the home screen, switches to the tutor
 * tab, polls until a visible list has data rows, and dumps again. Each dump prints every visible
 * text and writes a PNG of the decor view.
 */
package yodo.learnball;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import learnball.server.LearnBallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.MainActivity;
import yodo.learnball.utils.PreferenceUtil;

/**
 * The start: the server replacement, then the app as Android would start it (mvn -q test -Dtest=Launch).
 * It starts as a returning user whose account is saved, so it logs in by itself.
 * Prints the home page's texts, then the tutor tab's, with a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		LearnBallServer.start();
		// A returning user: the account saved at an earlier login (seeded in stubs/server/data.json).
		PreferenceUtil saved = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		saved.setUserName("13800000001");
		saved.setPassword("123456");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At most 200 polls 50 ms apart, about ten seconds. After that it goes on regardless, so
		// the printout shows whatever state was reached.
		for (int i = 0; i < 200 && (LearnBallApplication.mCategoryList.isEmpty() || !LearnBallApplication.isLogin()); i++) {
			// Idling the main looper runs callbacks posted by server replies. Without it the
			// polled state would never change.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Categories: " + LearnBallApplication.mCategoryList.size() + ", logged in: "
				+ LearnBallApplication.isLogin() + " at " + LearnBallApplication.getAddress());
		show(activity, "target/launch.png");
		activity.findViewById(R.id.btnTeacher).performClick();
		for (int i = 0; i < 200 && !hasRows(activity.getWindow().getDecorView()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		show(activity, "target/launch-tutors.png");
	}

	private static void show(MainActivity activity, String png) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen texts:" + texts);
		// The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if the width
		// or height is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}

	private static boolean hasRows(View view) {
		// Only a list that is shown counts, so lists in hidden tabs are ignored. A count above
		// headers plus footers means at least one data row.
		if (view instanceof ListView && view.isShown()) {
			ListView list = (ListView) view;
			return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasRows(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An invisible or gone view ends the walk for its whole subtree, so hidden texts are never
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
