/*
 * Tests the parents' circle end to end against the server replacement, driving screens by clicking
 * their views and then checking what they show and what the server stored, which is read back
 * through LearnBallServer.table. Under Robolectric, a started activity is only recorded, so next
 * builds it from the recorded intent and handBack passes the callee's result back to the caller.
 * Calling them in that order stands in for Android's back stack. The list helpers read loaded rows
 * straight from the shown ZrcListView's JsonListAdapter, and waitFor polls them because server
 * answers arrive on the main looper. Media fakes the device's image store so the photo picker has
 * real files to list.
 */
package yodo.learnball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import yodo.learnball.activities.circle.MyPostsActivity;
import yodo.learnball.activities.circle.NewsReleaseActivity;
import yodo.learnball.activities.circle.PublishContentActivity;
import yodo.learnball.activities.mine.ApplyTeacherActivity;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.activities.mine.ModifyTeacherInfoActivity;
import yodo.learnball.activities.mine.MyCollectActivity;
import yodo.learnball.activities.mine.MyCollectPostActivity;
import yodo.learnball.activities.mine.MyMessageActivity;
import yodo.learnball.adapters.JsonListAdapter;
import yodo.learnball.model.CollectionDataView;
import yodo.learnball.mulphoto.SelectPhotoActivity;
import yodo.learnball.utils.PreferenceUtil;

import zrc.widget.ZrcListView;

/** The parents' circle. */
public class CircleTest extends AppTest {

	/**
	 * The titles the circle shows for the seeded place, compared as List.toString, so both order
	 * and count matter.
	 */
	private static final String NEAR_PEOPLES_SQUARE = "[周六亲子篮球活动, 周末一起带孩子踢球]";

	@Test
	public void circleTabListsPicksPlaceAndFilters() throws Exception {
		login(PARENT, PASSWORD);
		MainActivity main = circleTab();
		// The default place yields these two posts; after a new place is picked, the list reloads
		// with three (see the waitFor below).
		assertEquals(NEAR_PEOPLES_SQUARE, titles(main).toString());
		assertEquals("上海市黄浦区人民广场", text(main, R.id.tv_circle_address));

		main.findViewById(R.id.rlChooseLocationWrap).performClick();
		MapActivity map = map(main);
		// Row 33 of the map's place list is tapped; confirm then returns that row's place as the
		// map's result extras.
		click(map.findViewById(R.id.map_listview), 33);
		JSONObject place = confirm(map);
		waitFor(() -> titles(main).size() == 3);
		assertEquals(place.getString("address"), text(main, R.id.tv_circle_address));
		PreferenceUtil pref = PreferenceUtil.getInstance(main);
		// Preferences keep the coordinates as strings, hence Double.valueOf; a delta of 0 demands
		// exact equality, so no rounding may happen anywhere on the way.
		assertEquals(place.getDouble("lat"), Double.valueOf(pref.getMyCircleLocationLat()), 0);
		assertEquals(place.getDouble("lng"), Double.valueOf(pref.getMyCircleLocationLng()), 0);
		// The test expects the pick to be saved on the server as well, on the first row of its
		// users table.
		JSONObject me = new JSONArray(LearnBallServer.table("users")).getJSONObject(0);
		assertEquals(place.getDouble("lat"), me.getDouble("lat"), 0);
		assertEquals(place.getString("address"), me.getString("address"));

		main.findViewById(R.id.rb_all).performClick();
		waitFor(() -> titles(main).size() == 3);
		// The title opens a popup listing six post types; position 2 is chosen, which retitles the
		// screen and narrows the list to one post.
		main.findViewById(R.id.rl_title).performClick();
		ListView types = (ListView) popup().getContentView().findViewById(R.id.listview);
		assertEquals(6, types.getAdapter().getCount());
		click(types, 2);
		assertEquals("活动", text(main, R.id.tv_title));
		waitFor(() -> titles(main).toString().equals("[周六亲子篮球活动]"));
		main.findViewById(R.id.rb_my_circle).performClick();
		// No waitFor here: switching to rb_my_circle must show the filtered list at once.
		assertEquals("[周六亲子篮球活动]", titles(main).toString());
	}

	@Test
	public void mapPickerHandsBackPlace() throws Exception {
		login(TUTOR, PASSWORD);
		ApplyTeacherActivity apply = Robolectric.buildActivity(ApplyTeacherActivity.class).setup().get();
		apply.findViewById(R.id.tvAddress).performClick();
		MapActivity map = map(apply);
		// Without a tap on any row, the map still offers places and confirm hands back its
		// starting point.
		assertTrue(((ListView) map.findViewById(R.id.map_listview)).getAdapter().getCount() > 0);
		JSONObject place = confirm(map);
		assertEquals(31.2364, place.getDouble("lat"), 0);
		assertEquals(121.4797, place.getDouble("lng"), 0);
		// The city extra rounds the same point to one decimal, 31.2364 to 31.2, while the address
		// view below shows all four decimals.
		assertEquals("北纬31.2° 东经121.5°", place.getString("city"));
		handBack(apply, map);
		assertEquals("北纬31.2364° 东经121.4797°", text(apply, R.id.tvAddress));

		ModifyTeacherInfoActivity modify = Robolectric.buildActivity(ModifyTeacherInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModifyTeacherInfoActivity.class).putExtra("tutor_id", 1))
				.setup().get();
		// The modify screen loads the tutor's saved address from the server first; clicking before
		// it arrives would open the map on an empty field.
		waitFor(() -> text(modify, R.id.tvAddress).length() > 0);
		modify.findViewById(R.id.tvAddress).performClick();
		map = map(modify);
		// The bottom bar leads to keyword search; the place picked there comes back to the map
		// through handBack.
		map.findViewById(R.id.bottom_bar).performClick();
		MapSearchActivity search = next(map, MapSearchActivity.class);
		set(search, R.id.et_keyword, "体育馆");
		search.findViewById(R.id.tv_search).performClick();
		// Search results are posted to the main looper, so it is idled before the list is read.
		idle();
		ListView found = (ListView) search.findViewById(R.id.lv_poi);
		PoiItem item = (PoiItem) found.getAdapter().getItem(2);
		assertEquals("体育馆3号", item.toString());
		click(found, 2);
		handBack(map, search);
		// After a search pick, confirm returns that POI's own coordinates instead of the map's
		// starting point.
		place = confirm(map);
		assertEquals(item.getLatLonPoint().getLatitude(), place.getDouble("lat"), 0);
		assertEquals(item.getLatLonPoint().getLongitude(), place.getDouble("lng"), 0);
		handBack(modify, map);
		// The field shows the reverse-geocoded formatted address of the chosen point, not the POI
		// name.
		assertEquals(new RegeocodeAddress(item.getLatLonPoint()).getFormatAddress(), text(modify, R.id.tvAddress));
	}

	@Test
	public void publishEachKind() throws Exception {
		// The fake media store must be in place before SelectPhotoActivity queries it; photos are
		// 16 and 17 px wide.
		File[] photos = photos(2);
		login(PARENT, PASSWORD);
		MainActivity main = circleTab();

		PublishContentActivity publish = publishForm(main, 0);
		// Position 0 of the image grid opens the add-picture popup, both for the album route here
		// and for the camera route below.
		click(publish.findViewById(R.id.gv_images), 0);
		popup().getContentView().findViewById(R.id.btn_photo_album).performClick();
		SelectPhotoActivity select = next(publish, SelectPhotoActivity.class);
		click(select.findViewById(R.id.gv_photos), 0);
		click(select.findViewById(R.id.gv_photos), 1);
		select.findViewById(R.id.common_title_bar_tv_right).performClick();
		handBack(publish, select);
		click(publish.findViewById(R.id.gv_images), 0);
		popup().getContentView().findViewById(R.id.btn_camera).performClick();
		// The camera intent names its output file; the test writes a 20×16 JPEG there and reports
		// RESULT_OK with no data, as a camera app would, so the app must read the file it named.
		Intent camera = shadowOf(publish).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(20, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		set(publish, R.id.ed_orgName, "卢湾足球俱乐部");
		publish.findViewById(R.id.org_address_layout).performClick();
		MapActivity map = map(publish);
		ListView places = (ListView) map.findViewById(R.id.map_listview);
		// The address of row 3 is read from a freshly built row before tapping, so it can be
		// compared with what confirm returns.
		String tapped = ((TextView) places.getAdapter().getView(3, null, places).findViewById(R.id.map_address)).getText().toString();
		click(places, 3);
		JSONObject place = confirm(map);
		assertEquals(tapped, place.getString("address"));
		handBack(publish, map);
		set(publish, R.id.org_content, "教练耐心");
		set(publish, R.id.et_phone, "13800000009");
		// A recommendation post is listed under a title built from the organisation name after a
		// fixed prefix.
		send(publish, main, "推荐机构：卢湾足球俱乐部");
		JSONObject post = lastPost();
		// The stored type is the form index plus one, as the checks in this test show: 0→1, 1→2,
		// 3→4, 4→5.
		assertEquals(1, post.getInt("type"));
		assertEquals(place.getString("address"), post.getString("recommendPostForm.orgAddress"));
		// orgLoc holds longitude at index 0 and latitude at index 1.
		assertEquals(place.getString("lng"), post.getString("recommendPostForm.orgLoc[0]"));
		assertEquals(place.getString("lat"), post.getString("recommendPostForm.orgLoc[1]"));
		// Contact slots are indexed by kind: [0] QQ, [1] WeChat, [2] phone, as the three posts in
		// this test show.
		assertEquals("13800000009", post.getString("recommendPostForm.contactWays[2].content"));
		// Pictures are joined by '#', album photos in pick order followed by the camera shot; each
		// is fetched back from the image host and compared byte for byte with its source file.
		String[] pics = post.getString("pics").split("#");
		File[] sent = { photos[0], photos[1], shot };
		assertEquals(3, pics.length);
		for (int i = 0; i < pics.length; i++) {
			assertTrue(pics[i], pics[i].matches("/\\d{6}/[0-9a-z]{8}\\.jpg"));
			try (InputStream in = new URL("http://image-cdn.example" + pics[i]).openStream()) {
				assertTrue(Arrays.equals(Files.readAllBytes(sent[i].toPath()), in.readAllBytes()));
			}
		}

		publish = publishForm(main, 1);
		set(publish, R.id.activity_title, "亲子足球赛");
		set(publish, R.id.activity_content, "周日下午");
		publish.findViewById(R.id.activity_address_layout).performClick();
		map = map(publish);
		confirm(map);
		handBack(publish, map);
		// Time is picked twice; the second pass must replace the first, which the check on the
		// stored time confirms.
		for (int[] when : new int[][] { { 7, 10, 0 }, { 8, 15, 30 } }) {
			publish.findViewById(R.id.activity_time_layout).performClick();
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months are zero-based, so 5 is the sixth month; the second pass sets day
			// 8 at 15:30.
			date.updateDate(2025, 5, when[0]);
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(when[1], when[2]);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		set(publish, R.id.activity_peopleCount, "20");
		set(publish, R.id.activity_fee, "50");
		set(publish, R.id.et_wechat, "luwan");
		send(publish, main, "亲子足球赛");
		post = lastPost();
		assertEquals(2, post.getInt("type"));
		// Only the part up to the minutes is checked.
		assertTrue(post.getString("activityPostForm.activityTime").startsWith("2025-06-08 15:30:"));
		assertEquals("20", post.getString("activityPostForm.count"));
		assertEquals("luwan", post.getString("activityPostForm.contactWays[1].content"));

		publish = publishForm(main, 2);
		set(publish, R.id.help_title, "求拼车");
		set(publish, R.id.help_content, "周六去体育馆");
		set(publish, R.id.et_qq, "12345");
		send(publish, main, "求拼车");
		assertEquals("12345", lastPost().getString("helpPostForm.contactWays[0].content"));

		publish = publishForm(main, 3);
		set(publish, R.id.chat_title, "球鞋怎么选");
		set(publish, R.id.chat_content, "八岁孩子");
		// Tapping this option makes the chat post carry a position; the test expects the
		// coordinates checked below.
		publish.findViewById(R.id.ivMyNearbyCircleOption).performClick();
		send(publish, main, "球鞋怎么选");
		post = lastPost();
		assertEquals(4, post.getInt("type"));
		assertEquals(31.2304, post.getDouble("lat"), 0);
		assertEquals(121.4737, post.getDouble("lng"), 0);

		publish = publishForm(main, 4);
		set(publish, R.id.exchange_title, "旧球拍");
		set(publish, R.id.exchange_content, "九成新");
		// Tapping the price row makes a price required; formsRefuseMissingTextOrPlace shows the
		// refusal when it is left empty.
		publish.findViewById(R.id.exchange_price_layout).performClick();
		set(publish, R.id.exchange_price, "80");
		set(publish, R.id.et_phone, "13800000009");
		send(publish, main, "旧球拍");
		post = lastPost();
		assertEquals(5, post.getInt("type"));
		assertEquals("80", post.getString("exchangePostForm.goodsPrice"));
	}

	@Test
	public void commentsAndAuthorsMessage() throws Exception {
		// No login first: a guest may open a post and read its comments.
		MainActivity main = circleTab();
		ZrcListView list = shownList(main.getWindow().getDecorView());
		// performItemClick counts header rows, so the data index is shifted by the header count.
		click(list, titles(main).indexOf("周末一起带孩子踢球") + list.getHeaderViewsCount());
		CommentActivity comments = next(main, CommentActivity.class);
		waitFor(() -> comments(comments).size() == 2);
		// Comments are listed newest first, each as nickname:content.
		assertEquals("[小宇爸爸:可以，周六上午九点见。, 乐乐妈妈:我家乐乐也想去，周六可以吗？]", comments(comments).toString());
		comments.findViewById(R.id.ed_messages).performClick();
		// A guest tapping the comment box is sent to LoginActivity instead of the writing screen.
		assertStarted(comments, LoginActivity.class);

		login(PARENT, PASSWORD);
		comments.findViewById(R.id.ed_messages).performClick();
		NewsReleaseActivity write = next(comments, NewsReleaseActivity.class);
		set(write, R.id.ed_messages, "周日也行");
		write.findViewById(R.id.common_title_bar_btn_right1).performClick();
		waitFor(() -> write.isFinishing());
		// handBack lets the comment screen react to the finished writer; the new comment then
		// appears first.
		handBack(comments, write);
		assertEquals("乐乐妈妈:周日也行", comments(comments).get(0));
		JSONArray stored = new JSONArray(LearnBallServer.table("comments"));
		assertEquals("周日也行", stored.getJSONObject(stored.length() - 1).getString("content"));
		comments.findViewById(R.id.common_title_bar_btn_left).performClick();
		// Going back must refresh the circle list until the post's commentCount is 3.
		waitFor(() -> posts(main).get(titles(main).indexOf("周末一起带孩子踢球")).optInt("commentCount") == 3);

		// Another seeded account is logged in; its message list receives the reply as the newest
		// of its two rows.
		login("13800000002", PASSWORD);
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		waitFor(() -> posts(messages).size() == 2);
		assertEquals("周日也行", posts(messages).get(0).getString("content"));
		assertEquals("乐乐妈妈", posts(messages).get(0).getString("fromNickName"));
		click(shownList(messages.getWindow().getDecorView()), 1);
		// Tapping a message row starts an intent whose shareId extra is a string.
		assertEquals("1", shadowOf(messages).getNextStartedActivity().getStringExtra("shareId"));
	}

	@Test
	public void myPostsAndCollecting() throws Exception {
		login(PARENT, PASSWORD);
		MainActivity main = circleTab();
		main.findViewById(R.id.llForTitleWrap).performClick();
		MyPostsActivity mine = next(main, MyPostsActivity.class);
		waitFor(() -> titles(mine).size() > 0);
		// My posts lists only the logged-in parent's own post.
		assertEquals("[周六亲子篮球活动]", titles(mine).toString());

		collect(main, "周六亲子篮球活动");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		collections.findViewById(R.id.post_collect).performClick();
		MyCollectPostActivity collected = next(collections, MyCollectPostActivity.class);
		ListView rows = (ListView) collected.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(((CollectionDataView) rows.getAdapter().getItem(i)).getTitle());
		}
		// The parent already has one seeded collection, which is listed before the one just added.
		assertEquals("[周末一起带孩子踢球, 周六亲子篮球活动]", names.toString());
	}

	@Test
	public void formsRefuseMissingTextOrPlace() throws Exception {
		login(PARENT, PASSWORD);
		// The post count is taken first, so the end of the test can prove that no refused form
		// reached the server.
		int before = new JSONArray(LearnBallServer.table("posts")).length();
		PublishContentActivity publish = Robolectric.buildActivity(PublishContentActivity.class).setup().get();
		AdapterView<?> kinds = (AdapterView<?>) publish.findViewById(R.id.gv_type);
		waitFor(() -> kinds.getAdapter().getCount() == 5);
		// The grid's child views exist only after layout, so the looper is idled before reading
		// child 0.
		idle();
		TextView coach = (TextView) kinds.getChildAt(0);
		// Text plus line count in one string: the first kind's label must fit on one line when
		// measured with native graphics.
		assertEquals("教练推荐 1", coach.getText() + " " + coach.getLineCount());
		set(publish, R.id.ed_orgName, "卢湾足球俱乐部");
		refused(publish, "请选择授课地址");
		click(publish.findViewById(R.id.gv_type), 2);
		set(publish, R.id.help_title, "求拼车");
		set(publish, R.id.help_content, "周六去体育馆");
		// A help post with title and body but no contact way is refused.
		refused(publish, "请输入至少一种联系方式");
		click(publish.findViewById(R.id.gv_type), 3);
		set(publish, R.id.chat_title, "球鞋怎么选");
		refused(publish, "请输入交流正文");
		click(publish.findViewById(R.id.gv_type), 4);
		set(publish, R.id.exchange_title, "旧球拍");
		set(publish, R.id.exchange_content, "九成新");
		set(publish, R.id.et_qq, "12345");
		publish.findViewById(R.id.exchange_price_layout).performClick();
		refused(publish, "请输入价格");
		assertFalse(publish.isFinishing());
		// Every refusal happened before any request, since the posts table is unchanged.
		assertEquals(before, new JSONArray(LearnBallServer.table("posts")).length());

		NewsReleaseActivity write = Robolectric.buildActivity(NewsReleaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsReleaseActivity.class).putExtra("shareId", "1")).setup().get();
		set(write, R.id.ed_messages, "  ");
		write.findViewById(R.id.common_title_bar_btn_right1).performClick();
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestLoginAndLostSession() throws Exception {
		MainActivity main = circleTab();
		// A guest sees three posts, unlike the logged-in parent's default place, which shows two.
		assertEquals(3, titles(main).size());
		main.findViewById(R.id.ivPublish).performClick();
		assertStarted(main, LoginActivity.class);
		collect(main, "周末一起带孩子踢球");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		login(PARENT, PASSWORD);
		main.findViewById(R.id.btnMine).performClick();
		main.findViewById(R.id.btnTeachChildCircle).performClick();
		// Leaving the tab and coming back reloads the circle for the parent's place.
		waitFor(() -> titles(main).toString().equals(NEAR_PEOPLES_SQUARE));
		assertEquals("上海市黄浦区人民广场", text(main, R.id.tv_circle_address));

		PublishContentActivity publish = publishForm(main, 3);
		NewsReleaseActivity write = Robolectric.buildActivity(NewsReleaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsReleaseActivity.class).putExtra("shareId", "1")).setup().get();
		// Both forms are opened before the reset; the reset clears server state, including the
		// login session, as the redirects below show.
		LearnBallServer.reset();
		set(publish, R.id.chat_title, "球鞋怎么选");
		set(publish, R.id.chat_content, "八岁孩子");
		publish.findViewById(R.id.common_title_bar_tv_right).performClick();
		waitFor(() -> shadowOf(publish).peekNextStartedActivity() != null);
		assertStarted(publish, LoginActivity.class);
		// On a lost session the form stays open for a retry after login instead of finishing.
		assertFalse(publish.isFinishing());
		set(write, R.id.ed_messages, "周日也行");
		write.findViewById(R.id.common_title_bar_btn_right1).performClick();
		waitFor(() -> shadowOf(write).peekNextStartedActivity() != null);
		assertStarted(write, LoginActivity.class);
		// The refused comment is not stored; three comments is the seeded count restored by the
		// reset.
		assertEquals(3, new JSONArray(LearnBallServer.table("comments")).length());
	}

	/**
	 * Opens the main screen on the circle tab and waits until some posts are loaded; this also
	 * works for a guest.
	 */
	private static MainActivity circleTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnTeachChildCircle).performClick();
		waitFor(() -> titles(main).size() > 0);
		return main;
	}

	private static PublishContentActivity publishForm(MainActivity main, int kind) {
		main.findViewById(R.id.ivPublish).performClick();
		PublishContentActivity publish = next(main, PublishContentActivity.class);
		// The kind grid fills from a server answer; clicking before its five kinds arrive would
		// miss.
		waitFor(() -> ((AdapterView<?>) publish.findViewById(R.id.gv_type)).getAdapter().getCount() == 5);
		click(publish.findViewById(R.id.gv_type), kind);
		return publish;
	}

	/** Publishes and waits for the new post in the circle list shown. */
	private static void send(PublishContentActivity publish, MainActivity main, String title) {
		publish.findViewById(R.id.common_title_bar_tv_right).performClick();
		// Both conditions are required: the form closes only on success, and the list must then
		// reload to include the new title.
		waitFor(() -> publish.isFinishing() && titles(main).contains(title));
	}

	private static void refused(PublishContentActivity publish, String toast) {
		publish.findViewById(R.id.common_title_bar_tv_right).performClick();
		// The toast is posted, so the looper runs before the latest toast is read.
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void collect(MainActivity main, String title) {
		ZrcListView list = shownList(main.getWindow().getDecorView());
		// A fresh row view is built for the post's position, so its collect button can be clicked
		// whether or not the row is on screen.
		list.getAdapter().getView(titles(main).indexOf(title) + list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.tv_collect).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	private static JSONObject lastPost() throws Exception {
		JSONArray posts = new JSONArray(LearnBallServer.table("posts"));
		// Posts are appended, so the last row is the newest one.
		return posts.getJSONObject(posts.length() - 1);
	}

	private static MapActivity map(Activity from) {
		MapActivity map = next(from, MapActivity.class);
		// The place list's adapter is set once places arrive; its absence means the map is not
		// ready.
		waitFor(() -> ((ListView) map.findViewById(R.id.map_listview)).getAdapter() != null);
		return map;
	}

	/** Confirms the map's place; its result extras. */
	private static JSONObject confirm(MapActivity map) throws Exception {
		map.findViewById(R.id.finish).performClick();
		idle();
		Intent result = shadowOf(map).getResultIntent();
		JSONObject o = new JSONObject();
		// Every result extra is copied with its own type, so callers can read the same value with
		// getString or getDouble.
		for (String k : result.getExtras().keySet()) {
			o.put(k, result.getExtras().get(k));
		}
		return o;
	}

	private static void handBack(Activity caller, Activity callee) {
		// The callee's own starting intent is passed so Robolectric can match it to the request
		// code the caller used.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	private static void assertStarted(Activity from, Class<?> type) {
		// This consumes the next started intent, so a following next or assertStarted sees the one
		// after it.
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void click(View list, int position) {
		((AdapterView<?>) list).performItemClick(null, position, position);
		idle();
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static List<String> comments(CommentActivity activity) {
		List<String> texts = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Header and footer rows are skipped; each data row is rebuilt through getView to read its
		// name and text.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(R.id.tv_name)).getText() + ":"
					+ ((TextView) row.findViewById(R.id.tv_content)).getText());
		}
		return texts;
	}

	/** The rows of the list that is shown (posts or messages). */
	private static List<JSONObject> posts(Activity activity) {
		// With no list shown, an empty list is returned so waitFor conditions stay false instead
		// of throwing; otherwise it is the adapter's own data list.
		ZrcListView list = shownList(activity.getWindow().getDecorView());
		return list == null ? new ArrayList<JSONObject>()
				: ((JsonListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())._listData;
	}

	private static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (JSONObject post : posts(activity)) {
			titles.add(post.optString("title"));
		}
		return titles;
	}

	/**
	 * Depth-first search for the first ZrcListView that is shown; isShown is false under any
	 * hidden ancestor, which skips the lists of other tabs.
	 */
	private static ZrcListView shownList(View view) {
		if (view instanceof ZrcListView && view.isShown()) {
			return (ZrcListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ZrcListView found = shownList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Image files on the device, listed by the media store that SelectPhotoActivity reads. */
	private static File[] photos(int count) throws Exception {
		File[] files = new File[count];
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (int i = 0; i < count; i++) {
			files[i] = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(files[i])) {
				// Widths 16+i make each file's bytes different, so each upload can be matched only
				// to its own source.
				Bitmap.createBitmap(16 + i, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			cursor.addRow(new Object[] { files[i].getPath() });
		}
		Media.cursor = cursor;
		// The provider is registered under the media authority, so the picker's query for images
		// returns this cursor.
		Robolectric.setupContentProvider(Media.class, "media");
		return files;
	}

	public static class Media extends QueryProvider {
		static Cursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The same cursor is returned for any query, whatever the projection, selection or
			// order.
			return cursor;
		}
	}
}
