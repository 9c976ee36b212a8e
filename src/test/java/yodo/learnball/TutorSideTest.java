package yodo.learnball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import learnball.server.LearnBallServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import yodo.learnball.activities.MainActivity;
import yodo.learnball.activities.circle.MapActivity;
import yodo.learnball.activities.mine.ApplyTeacherActivity;

/** Issue 11: the tutor's side and the rest of Mine. */
public class TutorSideTest extends AppTest {

	@Test
	public void applyToTeach() throws Exception {
		MainActivity main = mine(PARENT);
		main.findViewById(R.id.tv_teacher).performClick();
		ApplyTeacherActivity apply = next(main, ApplyTeacherActivity.class);
		byte[] front = photo(apply, R.id.ivCardFront, "idCardFront");
		photo(apply, R.id.ivCardAfter, "idCardAfter");
		photo(apply, R.id.tvCenti, "certificationPic");
		apply.findViewById(R.id.ivTennis).performClick();
		apply.findViewById(R.id.tvAge).performClick();
		popupOk("6");
		popupOk("12");
		assertEquals("6 - 12 岁", text(apply, R.id.tvAge));
		apply.findViewById(R.id.tvAddress).performClick();
		MapActivity map = next(apply, MapActivity.class);
		idle();
		map.findViewById(R.id.finish).performClick();
		shadowOf(apply).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		((EditText) apply.findViewById(R.id.tvPrice)).setText("120");
		((EditText) apply.findViewById(R.id.tvPhone)).setText("13800000001");
		((EditText) apply.findViewById(R.id.etIntroduce)).setText("网球启蒙");
		apply.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> apply.isFinishing());
		JSONObject tutor = row("tutors", "user_id", 1);
		assertEquals(1003, tutor.getInt("category_id"));
		assertEquals(6, tutor.getInt("age_start"));
		assertEquals(text(apply, R.id.tvAddress), tutor.getString("address"));
		assertArrayEquals(front, get(tutor.getString("id_card_front_url_")));
		assertTrue(tutor.getString("certification_pic_url_").matches("http://classimage.b0.upaiyun.com/\\d{6}/\\w{8}\\.jpg"));
		shadowOf(main).receiveResult(apply.getIntent(), shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		assertEquals("审核中", text(main, R.id.tv_teacher));
	}

	/** Logs in, opens the app and its Mine tab, and waits for the user's details. */
	private static MainActivity mine(String phone) {
		login(phone, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnMine).performClick();
		idle();
		waitFor(() -> text(main, R.id.tvBalance).startsWith("账户余额"));
		return main;
	}

	/** Taps the view, then the popup's album button; picks a new image file and waits until the field holds its upload's URL. */
	private static byte[] photo(Activity activity, int view, String field) throws Exception {
		activity.findViewById(view).performClick();
		popup().getContentView().findViewById(R.id.btn_photo_album).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Field f = activity.getClass().getDeclaredField(field);
		f.setAccessible(true);
		waitFor(() -> {
			try {
				return ((String) f.get(activity)).length() > 0;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return Files.readAllBytes(file.toPath());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types into the latest common_pupo popup and taps its OK. */
	private static void popupOk(String value) {
		View view = popup().getContentView();
		((EditText) view.findViewById(R.id.etContent)).setText(value);
		view.findViewById(R.id.btnOk).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject row(String table, String key, int value) throws Exception {
		JSONArray rows = new JSONArray(LearnBallServer.table(table));
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt(key) == value) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
