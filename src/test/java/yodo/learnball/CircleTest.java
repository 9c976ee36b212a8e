package yodo.learnball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import learnball.server.LearnBallServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yodo.learnball.activities.MainActivity;
import yodo.learnball.activities.circle.CommentActivity;
import yodo.learnball.activities.circle.MapActivity;
import yodo.learnball.activities.circle.MapSearchActivity;
import yodo.learnball.activities.circle.NewsReleaseActivity;
import yodo.learnball.activities.circle.PublishContentActivity;
import yodo.learnball.activities.mine.ApplyTeacherActivity;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.activities.mine.ModifyTeacherInfoActivity;
import yodo.learnball.activities.mine.MyMessageActivity;
import yodo.learnball.adapters.JsonListAdapter;
import yodo.learnball.mulphoto.SelectPhotoActivity;
import yodo.learnball.utils.PreferenceUtil;

import zrc.widget.ZrcListView;

public class CircleTest extends AppTest {

	@Test
	public void circleTabListsPicksPlaceAndFilters() throws Exception {
		login(PARENT, PASSWORD);
		MainActivity main = circleTab();
		assertEquals("[周六亲子篮球活动, 周末一起带孩子踢球]", titles(main).toString());
		assertEquals("上海市黄浦区人民广场", text(main, R.id.tv_circle_address));

		main.findViewById(R.id.rlChooseLocationWrap).performClick();
		MapActivity map = map(main);
		click(map.findViewById(R.id.map_listview), 33);
		map.findViewById(R.id.finish).performClick();
		System.out.println(extras(shadowOf(map).getResultIntent()));
		idle();
		waitFor(() -> titles(main).size() == 3);
		PreferenceUtil pref = PreferenceUtil.getInstance(main);
		System.out.println(pref.getMyCircleLocationLat() + " " + pref.getMyCircleLocationLng() + " " + text(main, R.id.tv_circle_address));
		System.out.println(LearnBallServer.table("users").substring(0, 400));

		main.findViewById(R.id.rb_all).performClick();
		waitFor(() -> titles(main).size() == 3);
		main.findViewById(R.id.rl_title).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		assertEquals(6, types.getAdapter().getCount());
		click(types, 2);
		waitFor(() -> titles(main).size() == 1);
		assertEquals("活动", text(main, R.id.tv_title));
		main.findViewById(R.id.rb_my_circle).performClick();
		waitFor(() -> titles(main).size() == 1);
		assertEquals("[周六亲子篮球活动]", titles(main).toString());
	}

	@Test
	public void mapPickerHandsBackPlace() throws Exception {
		login(TUTOR, PASSWORD);
		ApplyTeacherActivity apply = Robolectric.buildActivity(ApplyTeacherActivity.class).setup().get();
		apply.findViewById(R.id.tvAddress).performClick();
		MapActivity map = map(apply);
		map.findViewById(R.id.finish).performClick();
		JSONObject back = extras(shadowOf(map).getResultIntent());
		System.out.println(back);
		handBack(apply, map);
		System.out.println(text(apply, R.id.tvAddress));

		ModifyTeacherInfoActivity modify = Robolectric.buildActivity(ModifyTeacherInfoActivity.class).setup().get();
		waitFor(() -> text(modify, R.id.tvAddress).length() > 0);
		modify.findViewById(R.id.tvAddress).performClick();
		map = map(modify);
		map.findViewById(R.id.bottom_bar).performClick();
		MapSearchActivity search = next(map, MapSearchActivity.class);
		((EditText) search.findViewById(R.id.et_keyword)).setText("体育馆");
		search.findViewById(R.id.tv_search).performClick();
		idle();
		ListView found = (ListView) search.findViewById(R.id.lv_poi);
		PoiItem place = (PoiItem) found.getAdapter().getItem(2);
		click(found, 2);
		handBack(map, search);
		map.findViewById(R.id.finish).performClick();
		back = extras(shadowOf(map).getResultIntent());
		System.out.println(place + " " + place.getLatLonPoint().getLatitude() + " " + back);
		handBack(modify, map);
		System.out.println(text(modify, R.id.tvAddress));
	}

	@Test
	public void publishEachKind() throws Exception {
		File[] photos = photos(2);
		login(PARENT, PASSWORD);
		MainActivity main = circleTab();
		int before = new JSONArray(LearnBallServer.table("posts")).length();

		main.findViewById(R.id.ivPublish).performClick();
		PublishContentActivity publish = publishForm(main, 0);
		click(publish.findViewById(R.id.gv_images), 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_album)
				.performClick();
		SelectPhotoActivity select = next(publish, SelectPhotoActivity.class);
		click(select.findViewById(R.id.gv_photos), 0);
		click(select.findViewById(R.id.gv_photos), 1);
		select.findViewById(R.id.common_title_bar_tv_right).performClick();
		handBack(publish, select);
		set(publish, R.id.ed_orgName, "卢湾足球俱乐部");
		publish.findViewById(R.id.org_address_layout).performClick();
		MapActivity map = map(publish);
		click(map.findViewById(R.id.map_listview), 3);
		map.findViewById(R.id.finish).performClick();
		handBack(publish, map);
		set(publish, R.id.org_content, "教练耐心");
		set(publish, R.id.et_phone, "13800000009");
		send(publish);
		waitFor(() -> titles(main).contains("推荐机构：卢湾足球俱乐部"));
		JSONArray posts = new JSONArray(LearnBallServer.table("posts"));
		System.out.println(posts.getJSONObject(posts.length() - 1));
		String pics = posts.getJSONObject(posts.length() - 1).getString("pics");
		for (String pic : pics.split("#")) {
			try (InputStream in = new URL("http://image-cdn.example" + pic).openStream()) {
				System.out.println(pic + " " + in.readAllBytes().length + " vs " + photos[0].length());
			}
		}

		main.findViewById(R.id.ivPublish).performClick();
		publish = publishForm(main, 1);
		set(publish, R.id.activity_title, "亲子足球赛");
		set(publish, R.id.activity_content, "周日下午");
		publish.findViewById(R.id.activity_address_layout).performClick();
		map = map(publish);
		map.findViewById(R.id.finish).performClick();
		handBack(publish, map);
		publish.findViewById(R.id.activity_time_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2025, 5, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(15, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		System.out.println(text(publish, R.id.activity_time));
		set(publish, R.id.activity_peopleCount, "20");
		set(publish, R.id.activity_fee, "50");
		set(publish, R.id.et_wechat, "luwan");
		send(publish);
		waitFor(() -> titles(main).contains("亲子足球赛"));

		main.findViewById(R.id.ivPublish).performClick();
		publish = publishForm(main, 2);
		set(publish, R.id.help_title, "求拼车");
		set(publish, R.id.help_content, "周六去体育馆");
		set(publish, R.id.et_qq, "12345");
		send(publish);
		waitFor(() -> titles(main).contains("求拼车"));

		main.findViewById(R.id.ivPublish).performClick();
		publish = publishForm(main, 3);
		set(publish, R.id.chat_title, "球鞋怎么选");
		set(publish, R.id.chat_content, "八岁孩子");
		publish.findViewById(R.id.ivMyNearbyCircleOption).performClick();
		send(publish);
		waitFor(() -> titles(main).contains("球鞋怎么选"));

		main.findViewById(R.id.ivPublish).performClick();
		publish = publishForm(main, 4);
		set(publish, R.id.exchange_title, "旧球拍");
		set(publish, R.id.exchange_content, "九成新");
		publish.findViewById(R.id.exchange_price_layout).performClick();
		set(publish, R.id.exchange_price, "80");
		set(publish, R.id.et_phone, "13800000009");
		send(publish);
		waitFor(() -> titles(main).contains("旧球拍"));
		posts = new JSONArray(LearnBallServer.table("posts"));
		for (int i = before; i < posts.length(); i++) {
			System.out.println(posts.getJSONObject(i));
		}
	}

	@Test
	public void commentsAndMessages() throws Exception {
		MainActivity main = circleTab();
		ZrcListView list = shownList(main.getWindow().getDecorView());
		int row = titles(main).indexOf("周末一起带孩子踢球");
		click(list, row + list.getHeaderViewsCount());
		CommentActivity comments = next(main, CommentActivity.class);
		waitFor(() -> comments(comments).size() == 2);
		comments.findViewById(R.id.ed_messages).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		login(PARENT, PASSWORD);
		comments.findViewById(R.id.ed_messages).performClick();
		NewsReleaseActivity write = next(comments, NewsReleaseActivity.class);
		set(write, R.id.ed_messages, "周日也行");
		write.findViewById(R.id.common_title_bar_btn_right1).performClick();
		waitFor(() -> write.isFinishing());
		handBack(comments, write);
		System.out.println(comments(comments));
		System.out.println(LearnBallServer.table("comments"));

		login("13800000002", PASSWORD);
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		waitFor(() -> titles(messages).size() > 0);
		System.out.println(((JsonListAdapter) ((HeaderViewListAdapter) shownList(messages.getWindow().getDecorView()).getAdapter()).getWrappedAdapter())._listData);
	}

	static List<String> comments(CommentActivity activity) {
		List<String> texts = new ArrayList<String>();
		ZrcListView list = (ZrcListView) activity.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View view = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			texts.add(((TextView) view.findViewById(R.id.tv_name)).getText() + ":"
					+ ((TextView) view.findViewById(R.id.tv_content)).getText());
		}
		return texts;
	}

	static MainActivity circleTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnTeachChildCircle).performClick();
		waitFor(() -> titles(main).size() > 0);
		return main;
	}

	static PublishContentActivity publishForm(Activity from, int kind) {
		PublishContentActivity publish = next(from, PublishContentActivity.class);
		waitFor(() -> ((AdapterView<?>) publish.findViewById(R.id.gv_type)).getAdapter().getCount() == 5);
		click(publish.findViewById(R.id.gv_type), kind);
		return publish;
	}

	static void send(PublishContentActivity publish) {
		publish.findViewById(R.id.common_title_bar_tv_right).performClick();
		waitFor(() -> publish.isFinishing());
		idle();
	}

	static MapActivity map(Activity from) {
		MapActivity map = next(from, MapActivity.class);
		waitFor(() -> ((ListView) map.findViewById(R.id.map_listview)).getAdapter() != null);
		return map;
	}

	static void handBack(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	static JSONObject extras(android.content.Intent intent) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : intent.getExtras().keySet()) {
			o.put(k, intent.getExtras().get(k));
		}
		return o;
	}

	static void click(View list, int position) {
		AdapterView<?> view = (AdapterView<?>) list;
		view.performItemClick(null, position, position);
		idle();
	}

	static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Image files on the device, listed by the media store as SelectPhotoActivity reads it. */
	static File[] photos(int count) throws Exception {
		File[] files = new File[count];
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (int i = 0; i < count; i++) {
			files[i] = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(files[i])) {
				Bitmap.createBitmap(16 + i, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			cursor.addRow(new Object[] { files[i].getPath() });
		}
		Media.cursor = cursor;
		Robolectric.setupContentProvider(Media.class, "media");
		return files;
	}

	public static class Media extends ContentProvider {
		static Cursor cursor;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return cursor;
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

	/** Titles of the posts (or senders of the messages) in the list that is shown. */
	static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		ZrcListView list = shownList(activity.getWindow().getDecorView());
		if (list != null) {
			for (JSONObject post : ((JsonListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())._listData) {
				titles.add(post.optString("title", post.optString("fromNickName")));
			}
		}
		return titles;
	}

	static ZrcListView shownList(View view) {
		if (view instanceof ZrcListView && view.isShown()) {
			return (ZrcListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ZrcListView found = shownList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
