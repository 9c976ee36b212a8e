/*
 * Server replacement: stands in for the app's own back end (every http://*.example:81 host in the code),
 * the UpYun upload API (v0.api.upyun.com) and the image hosts, none of which can be had here.
 * Port 81 answers the JSON API from state kept in memory and seeded from stubs/server/data.json;
 * port 80 keeps files PUT to the UpYun API and serves them (and the seeded images) to the image hosts.
 * Tests and Launch call start() and reset(); main() runs it alone.
 */
package learnball.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LearnBallServer implements HttpHandler {

	public static final String DATA = "stubs/server/data.json";
	private static final Pattern POST_ACTION = Pattern.compile("/circlepost/(\\d+)/(comment|collect)");

	private static Map<String, Object> db;
	private static Map<String, String> codes, uuids, sessions;
	private static Map<String, byte[]> files;
	private static int seq;
	private static boolean started;

	/** While set, the API port answers 503 to every request, as a server that is down would. */
	public static volatile boolean unavailable;

	private final boolean filePort;

	private LearnBallServer(boolean filePort) {
		this.filePort = filePort;
	}

	/** Starts both ports, once. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		load();
		try {
			ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "learnball-server");
					t.setDaemon(true);
					return t;
				}
			});
			for (int port : new int[] { 80, 81 }) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", new LearnBallServer(port == 80));
				server.setExecutor(executor);
				server.start();
			}
			started = true;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reloads the seed data: users, posts, sessions, codes and uploads are back as on a first start. */
	public static void reset() {
		unavailable = false;
		load();
	}

	/** The last verification code sent to this phone (reg or find-back), or null. */
	public static String code(String phone) {
		synchronized (LearnBallServer.class) {
			return codes.get(phone);
		}
	}

	/** One table of the state as JSON text (users, children, tutors, invitations, events, posts, comments, feedback ...). */
	public static String table(String name) {
		synchronized (LearnBallServer.class) {
			StringBuilder b = new StringBuilder();
			json(b, db.get(name));
			return b.toString();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("LearnBall server on 127.0.0.1:81 (API) and 127.0.0.1:80 (uploads, images)");
		Thread.currentThread().join();
	}

	@SuppressWarnings("unchecked")
	private static synchronized void load() {
		try {
			db = (Map<String, Object>) plain(new JSONTokener(
					new String(Files.readAllBytes(Paths.get(DATA)), "UTF-8")).nextValue());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		codes = new HashMap<String, String>();
		uuids = new HashMap<String, String>();
		sessions = new HashMap<String, String>();
		files = new HashMap<String, byte[]>();
		seq = 1000;
	}

	private static Object plain(Object o) throws Exception {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Iterator<String> k = j.keys(); k.hasNext();) {
				String n = k.next();
				m.put(n, plain(j.get(n)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			JSONArray j = (JSONArray) o;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < j.length(); i++) {
				l.add(plain(j.get(i)));
			}
			return l;
		}
		return o == JSONObject.NULL ? null : o;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			byte[] body = read(x.getRequestBody());
			if (filePort) {
				file(x, body);
				return;
			}
			if (unavailable) {
				send(x, 503, new byte[0]);
				return;
			}
			Map<String, String> p = params(x.getRequestURI().getRawQuery());
			if ("POST".equals(x.getRequestMethod()) && (x.getRequestHeaders().getFirst("Content-Type") == null
					|| x.getRequestHeaders().getFirst("Content-Type").contains("urlencoded"))) {
				p.putAll(params(new String(body, "UTF-8")));
			}
			StringBuilder b = new StringBuilder();
			synchronized (LearnBallServer.class) {
				json(b, api(x, x.getRequestMethod(), x.getRequestURI().getPath(), p));
			}
			x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			send(x, 200, b.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, String.valueOf(e).getBytes("UTF-8"));
		} finally {
			x.close();
		}
	}

	// Port 80: PUT /bucket/path stores the bytes under /path; GET /path[!suffix] on an image host serves them.
	private static void file(HttpExchange x, byte[] body) throws IOException {
		String path = x.getRequestURI().getPath();
		synchronized (LearnBallServer.class) {
			if ("PUT".equals(x.getRequestMethod())) {
				// Stores the body with no signature check, whereas the UpYun API refuses a PUT
				// without valid authorization. The bucket segment is dropped, so all buckets share
				// one namespace and a file is served under any image host, unlike separate UpYun
				// buckets.
				files.put(path.substring(path.indexOf('/', 1)), body);
				send(x, 200, new byte[0]);
				return;
			}
			// Cuts the path at '!' and serves the stored bytes unchanged, whereas UpYun treats the
			// part after '!' as a thumbnail version and returns the processed image.
			if (path.contains("!")) {
				path = path.substring(0, path.indexOf('!'));
			}
			byte[] data = files.get(path);
			String colour = (String) map(db.get("images")).get(path);
			if (data == null && colour != null) {
				data = shape(Color.decode(colour));
			}
			if (data == null) {
				send(x, 404, new byte[0]);
				return;
			}
			x.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
			send(x, 200, data);
		}
	}

	private static byte[] shape(Color colour) throws IOException {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(colour);
		g.fillOval(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Object api(HttpExchange x, String method, String path, Map<String, String> p) {
		Map<String, Object> me = me(x);
		boolean post = "POST".equals(method);
		switch (path) {
		case "/login":
			Map<String, Object> account = user(p.get("loginName"));
			if (account == null || !s(account.get("password")).equals(p.get("password"))) {
				return fail(400, "用户名或密码错误");
			}
			login(x, account);
			return ok("登录成功", userView(account));
		case "/logout":
			sessions.remove(sid(x));
			return ok("已退出登录", null);
		case "/reg/verificode":
			return user(p.get("cellphone")) != null ? fail(400, "该手机号已注册") : sendCode(p.get("cellphone"));
		case "/pwd/findback/verificode":
			return user(p.get("cellphone")) == null ? fail(400, "该手机号未注册") : sendCode(p.get("cellphone"));
		case "/reg/checkcode":
		case "/pwd/findback/checkcode":
			if (p.get("code") == null || !p.get("code").equals(codes.get(p.get("cellphone")))) {
				return fail(400, "验证码错误");
			}
			String uuid = UUID.randomUUID().toString();
			uuids.put(uuid, p.get("cellphone"));
			return ok("验证成功", m("uuid", uuid));
		case "/reg/reg":
			if (!checked(p)) {
				return fail(400, "验证已失效，请重新获取验证码");
			}
			if (user(p.get("cellphone")) != null) {
				return fail(400, "该手机号已注册");
			}
			Map<String, Object> u = m("id", ++seq, "cellphone", p.get("cellphone"), "password", p.get("password"),
					"type", 1, "name", p.get("cellphone"), "nickName", p.get("cellphone"), "headUrl", null,
					"parentType", 1, "balance", 0, "address", "", "lat", 0.0, "lng", 0.0);
			t("users").add(u);
			login(x, u);
			return ok("注册成功", userView(u));
		case "/pwd/findback/reset":
			if (!checked(p) || user(p.get("cellphone")) == null) {
				return fail(400, "验证已失效，请重新获取验证码");
			}
			user(p.get("cellphone")).put("password", p.get("password"));
			return ok("密码设置成功", null);
		case "/tutor/category":
			int parent = i(p.get("category_c")) != 0 ? i(p.get("category_c"))
					: i(p.get("category_b")) != 0 ? i(p.get("category_b")) : i(p.get("category_a"));
			return ok("", m("categoryResult", rows("categories", "parentId", parent)));
		case "/tutor/tutor_search":
			return tutorSearch(p);
		case "/tutor/tutor_details":
			Map<String, Object> tutor = row("tutors", "tutor_id", i(p.get("tutor_id")));
			return tutor == null ? fail(400, "该教练不存在") : ok("", tutorView(tutor, p, true));
		case "/circle/getPostTypeList":
			return ok("", t("postTypes"));
		case "/news":
			List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : t("news")) {
				if (i(p.get("categoryId")) == 0 || i(n.get("categoryId")) == i(p.get("categoryId"))) {
					news.add(n);
				}
			}
			return ok("", page(newest(news, "createTime"), p.get("page"), p.get("pageSize")));
		case "/sys/feedback":
			t("feedback").add(m("user_id", me == null ? 0 : me.get("id"), "comment", p.get("comment"), "createTime", now()));
			return ok("感谢您的宝贵意见", null);
		}
		if ("/circlepost".equals(path) && !post) {
			return circle(p, null);
		}
		Matcher action = POST_ACTION.matcher(path);
		boolean onPost = action.matches();
		Map<String, Object> thePost = onPost ? row("posts", "id", i(action.group(1))) : null;
		if (onPost && thePost == null) {
			return fail(400, "该帖子不存在");
		}
		if (onPost && !post && action.group(2).equals("comment")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : newest(rows("comments", "post_id", i(action.group(1))), "createTime")) {
				list.add(commentView(c, thePost));
			}
			return ok("", page(list, p.get("page"), p.get("pageSize")));
		}
		if (me == null) {
			return fail(410, "请先登录");
		}
		int id = i(me.get("id"));
		Map<String, Object> mine = row("tutors", "user_id", id);
		if (onPost && action.group(2).equals("comment")) {
			Map<String, Object> c = m("id", ++seq, "post_id", thePost.get("id"), "user_id", id,
					"content", p.get("content"), "createTime", now());
			t("comments").add(c);
			if (i(thePost.get("user_id")) != id) {
				t("messages").add(m("id", ++seq, "user_id", thePost.get("user_id"), "content", p.get("content"),
						"createTime", c.get("createTime"), "fromNickName", me.get("nickName"), "postId", thePost.get("id")));
			}
			return ok("评论成功", commentView(c, thePost));
		}
		if (onPost) {
			for (Map<String, Object> c : rows("collections", "user_id", id)) {
				if (i(c.get("post_id")) == i(thePost.get("id"))) {
					return ok("收藏成功", null);
				}
			}
			t("collections").add(m("user_id", id, "post_id", thePost.get("id"), "type", 2));
			return ok("收藏成功", null);
		}
		switch (path) {
		case "/circlepost":
			Map<String, Object> newPost = m("id", ++seq, "user_id", id, "type", i(p.get("type")), "title", p.get("title"),
					"content", p.get("content"), "pics", s(p.get("pics")).replace(',', '#'), "address", p.get("address"),
					"lat", d(p.get("lat")), "lng", d(p.get("lng")), "createTime", now());
			for (String k : p.keySet()) {
				if (k.contains("PostForm.")) {
					newPost.put(k, p.get(k));
				}
			}
			t("posts").add(newPost);
			return ok("发布成功", null);
		case "/circlepost/mine":
			return circle(p, id);
		case "/user/getUserInfo":
			return ok("", userView(me));
		case "/user/updateUserInfo":
			copy(p, me, "name", "nickName");
			if (p.containsKey("parentType")) {
				me.put("parentType", i(p.get("parentType")));
			}
			if (p.containsKey("headPic")) {
				me.put("headUrl", p.get("headPic"));
			}
			return ok("修改成功", null);
		case "/user/geo":
			me.put("lat", d(p.get("lat")));
			me.put("lng", d(p.get("lng")));
			me.put("address", p.get("address"));
			return ok("", null);
		case "/user/addChildInfo":
			Map<String, Object> child = m("id", ++seq, "user_id", id);
			t("children").add(child);
			child(p, child);
			return ok("添加成功", childView(child));
		case "/user/updateChildInfo":
		case "/user/removeChildInfo":
			Map<String, Object> ch = row("children", "id", i(path.endsWith("removeChildInfo") ? p.get("childId") : p.get("id")));
			if (ch == null || i(ch.get("user_id")) != id) {
				return fail(400, "孩子信息不存在");
			}
			if (path.endsWith("removeChildInfo")) {
				t("children").remove(ch);
				return ok("删除成功", null);
			}
			child(p, ch);
			return ok("修改成功", childView(ch));
		case "/user/getUserCollection":
			List<Map<String, Object>> collected = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : rows("collections", "user_id", id)) {
				Map<String, Object> pv = row("posts", "id", i(c.get("post_id")));
				if (pv != null && i(c.get("type")) == i(p.get("type"))) {
					Map<String, Object> v = postView(pv);
					String content = s(pv.get("content"));
					v.put("title", s(pv.get("title")).isEmpty() ? content.substring(0, Math.min(20, content.length())) : pv.get("title"));
					collected.add(v);
				}
			}
			return ok("", collected);
		case "/user/messages":
			return ok("", page(newest(rows("messages", "user_id", id), "createTime"), p.get("page"), p.get("pageSize")));
		case "/family/childs":
			return ok("", childrenOf(id));
		case "/family/bind/invite":
			Map<String, Object> other = user(p.get("cellphone"));
			if (other == null || other == me) {
				return fail(400, other == null ? "该手机号未注册" : "不能绑定自己");
			}
			if (!links(me).contains(other)) {
				t("families").add(m("user_id", id, "link_id", other.get("id")));
			}
			return ok("绑定成功", null);
		case "/pwd/reset":
			if (!s(me.get("password")).equals(p.get("oldpassword"))) {
				return fail(400, "旧密码错误");
			}
			me.put("password", p.get("password"));
			return ok("修改成功", null);
		case "/tutor/tutor_invitation":
			Map<String, Object> invited = row("tutors", "tutor_id", i(p.get("tutor_id")));
			if (invited == null) {
				return fail(400, "该教练不存在");
			}
			List<Object> childIds = new ArrayList<Object>();
			for (String c : s(p.get("child_ids")).split(",")) {
				if (!c.trim().isEmpty()) {
					childIds.add(i(c));
				}
			}
			t("invitations").add(m("id", ++seq, "user_id", id, "tutor_id", invited.get("tutor_id"),
					"curriculum_id", invited.get("curriculum_id"), "child_ids", childIds, "contact", p.get("contact"),
					"user_state", -1, "createTime", now()));
			return ok("邀请已发送", null);
		case "/tutor/tutor_apply":
			if (mine == null) {
				mine = m("tutor_id", ++seq, "user_id", id, "curriculum_id", ++seq);
				t("tutors").add(mine);
			}
			tutor(p, mine);
			me.put("type", 4);
			return ok("申请成功", null);
		}
		if (mine == null) {
			return fail(400, "您还不是教练");
		}
		int tutorId = i(mine.get("tutor_id"));
		switch (path) {
		case "/tutor/tutor_update":
			tutor(p, mine);
			return ok("修改成功", null);
		case "/tutor/tutor_myInvitation":
		case "/tutor/tutor_myStudent":
			int state = path.endsWith("myStudent") ? 1 : -1;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> inv : newest(rows("invitations", "tutor_id", tutorId), "createTime")) {
				if (i(inv.get("user_state")) == state) {
					list.add(invitationView(inv, mine));
				}
			}
			return ok("", page(list, p.get("pageNo"), p.get("limit")));
		case "/tutor/tutor_myInvitation_Operate":
			Map<String, Object> inv = row("invitations", "id", i(p.get("invitation_id")));
			if (inv == null || i(inv.get("tutor_id")) != tutorId) {
				return fail(400, "邀请不存在");
			}
			inv.put("user_state", i(p.get("user_state")));
			return ok(i(p.get("user_state")) == 1 ? "已接受邀请" : "已拒绝邀请", null);
		case "/tutor/tutor_event":
			t("events").add(m("id", ++seq, "tutor_id", tutorId, "user_id", i(p.get("user_id")),
					"curriculum_id", mine.get("curriculum_id"), "date", p.get("date"), "date_start", p.get("date_start"),
					"date_end", p.get("date_end"), "remark", p.get("remark")));
			return ok("添加成功", null);
		case "/tutor/tutor_event_list":
			List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : rows("events", "tutor_id", tutorId)) {
				String day = s(e.get("date_start")).length() >= 10 ? s(e.get("date_start")).substring(0, 10) : "";
				if (i(e.get("user_id")) == i(p.get("student_user_id")) && day.compareTo(s(p.get("date_start"))) >= 0
						&& day.compareTo(s(p.get("date_end"))) <= 0) {
					Map<String, Object> v = new LinkedHashMap<String, Object>(e);
					v.put("curriculum_name", category(mine.get("category_id")));
					events.add(v);
				}
			}
			Collections.reverse(events = newest(events, "date_start"));
			return ok("", events);
		case "/tutor/tutor_event_delete":
			Map<String, Object> ev = row("events", "id", i(p.get("event_id")));
			if (ev == null || i(ev.get("tutor_id")) != tutorId) {
				return fail(400, "日程不存在");
			}
			t("events").remove(ev);
			return ok("删除成功", null);
		}
		return fail(404, "未知接口 " + path);
	}

	private static Object sendCode(String phone) {
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		codes.put(phone, code);
		System.out.println("[LearnBallServer] 验证码 " + phone + ": " + code);
		return ok("验证码已发送", null);
	}

	private static boolean checked(Map<String, String> p) {
		return p.get("cellphone") != null && p.get("cellphone").equals(uuids.get(p.get("uuid")));
	}

	private static void login(HttpExchange x, Map<String, Object> u) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, s(u.get("id")));
		x.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Domain=.example; Path=/");
	}

	private static String sid(HttpExchange x) {
		List<String> cookies = x.getRequestHeaders().get("Cookie");
		for (String header : cookies == null ? Collections.<String> emptyList() : cookies) {
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("SID") && sessions.containsKey(kv[1])) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static Map<String, Object> me(HttpExchange x) {
		String sid = sid(x);
		return sid == null ? null : row("users", "id", i(sessions.get(sid)));
	}

	private static Object circle(Map<String, String> p, Integer userId) {
		boolean near = d(p.get("lat")) != 0 || d(p.get("lng")) != 0;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : newest(t("posts"), "createTime")) {
			if ((i(p.get("type")) == 0 || i(post.get("type")) == i(p.get("type")))
					&& (userId == null || i(post.get("user_id")) == userId)
					&& (!near || distance(d(p.get("lat")), d(p.get("lng")), d(post.get("lat")), d(post.get("lng"))) <= 10000)) {
				list.add(postView(post));
			}
		}
		return ok("", page(list, p.get("page"), p.get("pageSize")));
	}

	private static Object tutorSearch(Map<String, String> p) {
		int category = i(p.get("category_id"));
		String key = s(p.get("key_word")).trim();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : t("tutors")) {
			Map<String, Object> v = tutorView(t, p, false);
			if ((category == 0 || category == 1000 || i(t.get("category_id")) == category)
					&& (key.isEmpty() || s(v.get("name")).contains(key) || s(v.get("category_name")).contains(key))) {
				list.add(v);
			}
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare((Long) a.get("distance"), (Long) b.get("distance"));
			}
		});
		return ok("", page(list, p.get("pageNo"), p.get("limit")));
	}

	private static Map<String, Object> userView(Map<String, Object> u) {
		List<Object> linkUser = new ArrayList<Object>();
		for (Map<String, Object> l : links(u)) {
			linkUser.add(m("id", l.get("id"), "name", l.get("name"), "nickName", l.get("nickName"),
					"headUrl", l.get("headUrl"), "cellphone", l.get("cellphone"), "gender", l.get("gender")));
		}
		Map<String, Object> tutor = row("tutors", "user_id", i(u.get("id")));
		return m("id", u.get("id"), "cellphone", u.get("cellphone"), "name", u.get("name"), "nickName", u.get("nickName"),
				"headUrl", u.get("headUrl"), "type", u.get("type"), "parentType", u.get("parentType"),
				"userBasic", m("nickName", name(u), "headUrl", u.get("headUrl")),
				"accountBean", m("balance", u.get("balance")),
				"userAddress", m("address", u.get("address"), "lat", u.get("lat"), "lng", u.get("lng")),
				"children", childrenOf(i(u.get("id"))), "linkUser", linkUser,
				"tutor", tutor == null ? null : new LinkedHashMap<String, Object>(tutor));
	}

	private static List<Map<String, Object>> links(Map<String, Object> u) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : t("families")) {
			if (i(f.get("user_id")) == i(u.get("id"))) {
				list.add(row("users", "id", i(f.get("link_id"))));
			} else if (i(f.get("link_id")) == i(u.get("id"))) {
				list.add(row("users", "id", i(f.get("user_id"))));
			}
		}
		return list;
	}

	private static List<Object> childrenOf(int userId) {
		List<Object> children = new ArrayList<Object>();
		for (Map<String, Object> c : rows("children", "user_id", userId)) {
			children.add(childView(c));
		}
		return children;
	}

	private static Map<String, Object> childView(Map<String, Object> c) {
		return m("id", c.get("id"), "name", c.get("name"), "gender", c.get("gender"), "birthday", c.get("birthday"));
	}

	// Birthdays come as "2015-3-5" or "2015-03-05"; kept as "yyyy-MM-dd HH:mm:ss", anything else as sent.
	private static void child(Map<String, String> p, Map<String, Object> c) {
		copy(p, c, "name");
		if (p.containsKey("gender")) {
			c.put("gender", i(p.get("gender")));
		}
		String birthday = s(p.get("birthday"));
		if (birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			String[] n = birthday.split("-");
			c.put("birthday", String.format("%04d-%02d-%02d 00:00:00", i(n[0]), i(n[1]), i(n[2])));
		} else if (p.containsKey("birthday")) {
			c.put("birthday", p.get("birthday"));
		}
	}

	private static void tutor(Map<String, String> p, Map<String, Object> t) {
		for (String k : new String[] { "category_id", "age_start", "age_end", "curriculum_price" }) {
			if (p.containsKey(k)) {
				t.put(k, i(p.get(k)));
			}
		}
		for (String k : new String[] { "lat", "lng" }) {
			if (p.containsKey(k)) {
				t.put(k, d(p.get(k)));
			}
		}
		copy(p, t, "contact", "introduction");
		String[][] names = { { "address_name", "address" }, { "certificationPic", "certification_pic_url_" },
				{ "idCardFront", "id_card_front_url_" }, { "idCardAfter", "iid_card_after_url_" } };
		for (String[] n : names) {
			if (p.containsKey(n[0])) {
				t.put(n[1], p.get(n[0]));
			}
		}
		if (!t.containsKey("certification_pic_url_")) {
			t.put("certification_pic_url_", "");
		}
	}

	private static Map<String, Object> tutorView(Map<String, Object> t, Map<String, String> p, boolean details) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(t);
		Map<String, Object> u = row("users", "id", i(t.get("user_id")));
		v.put("name", name(u));
		v.put("headUrl", u.get("headUrl"));
		v.put("category_name", category(t.get("category_id")));
		v.put("distance", distance(d(p.get("lat")), d(p.get("lng")), d(t.get("lat")), d(t.get("lng"))));
		List<Object> evaluations = new ArrayList<Object>();
		double sum = 0;
		for (Map<String, Object> e : newest(rows("evaluations", "tutor_id", i(t.get("tutor_id"))), "create_time")) {
			Map<String, Object> ev = new LinkedHashMap<String, Object>(e);
			ev.put("curriculum_name", v.get("category_name"));
			evaluations.add(ev);
			sum += d(e.get("score"));
		}
		double score = evaluations.isEmpty() ? 0 : Math.round(sum * 10 / evaluations.size()) / 10.0;
		v.put("ratings_score", score);
		v.put("ratings_name", score >= 4.5 ? "金牌教练" : score >= 4 ? "银牌教练" : score > 0 ? "铜牌教练" : "新晋教练");
		v.put("evaluationSize", evaluations.size());
		if (details) {
			v.put("evaluationList", evaluations);
		}
		return v;
	}

	private static Map<String, Object> invitationView(Map<String, Object> inv, Map<String, Object> tutor) {
		Map<String, Object> parent = row("users", "id", i(inv.get("user_id")));
		List<Object> children = new ArrayList<Object>();
		for (Object c : (List<?>) inv.get("child_ids")) {
			Map<String, Object> child = row("children", "id", i(c));
			if (child != null) {
				children.add(childView(child));
			}
		}
		return m("child_list", children, "user", userView(parent),
				"myTutorInvitationBean", m("id", inv.get("id"), "user_id", parent.get("id"), "tutor_id", inv.get("tutor_id"),
						"curriculum_id", inv.get("curriculum_id"), "curriculum_name", category(tutor.get("category_id")),
						"contact", inv.get("contact"), "user_name", name(parent), "head_url", parent.get("headUrl"),
						"user_state", inv.get("user_state"), "create_time", inv.get("createTime")));
	}

	private static Map<String, Object> postView(Map<String, Object> post) {
		Map<String, Object> u = row("users", "id", i(post.get("user_id")));
		return m("id", post.get("id"), "type", post.get("type"), "title", post.get("title"), "content", post.get("content"),
				"pics", post.get("pics"), "address", post.get("address"), "lat", post.get("lat"), "lng", post.get("lng"),
				"createTime", post.get("createTime"), "commentCount", rows("comments", "post_id", i(post.get("id"))).size(),
				"user", m("id", u.get("id"), "nickName", u.get("nickName"), "headUrl", u.get("headUrl")));
	}

	private static Map<String, Object> commentView(Map<String, Object> c, Map<String, Object> post) {
		Map<String, Object> u = row("users", "id", i(c.get("user_id")));
		return m("id", c.get("id"), "postId", c.get("post_id"), "content", c.get("content"), "createTime", c.get("createTime"),
				"landlord", i(c.get("user_id")) == i(post.get("user_id")), "nickName", u.get("nickName"),
				"headUrl", u.get("headUrl"), "user", m("id", u.get("id"), "nickName", u.get("nickName"), "headUrl", u.get("headUrl")));
	}

	private static String name(Map<String, Object> u) {
		return s(u.get("name")).isEmpty() ? s(u.get("nickName")) : s(u.get("name"));
	}

	private static String category(Object id) {
		Map<String, Object> c = row("categories", "id", i(id));
		return c == null ? "" : s(c.get("name"));
	}

	private static long distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static Map<String, Object> page(List<?> list, String page, String size) {
		int n = i(size) > 0 ? i(size) : 20;
		int from = Math.min(list.size(), (Math.max(i(page), 1) - 1) * n);
		return m("list", new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + n))), "total", list.size());
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> list, final String key) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(list);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = s(b.get(key)).compareTo(s(a.get(key)));
				return c != 0 ? c : i(b.get("id")) - i(a.get("id"));
			}
		});
		return sorted;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> t(String table) {
		return (List<Map<String, Object>>) db.get(table);
	}

	private static List<Map<String, Object>> rows(String table, String key, int value) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : t(table)) {
			if (i(r.get(key)) == value) {
				list.add(r);
			}
		}
		return list;
	}

	private static Map<String, Object> row(String table, String key, int value) {
		List<Map<String, Object>> list = rows(table, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Map<String, Object> user(String phone) {
		for (Map<String, Object> u : t("users")) {
			if (s(u.get("cellphone")).equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static void copy(Map<String, String> p, Map<String, Object> to, String... keys) {
		for (String k : keys) {
			if (p.containsKey(k)) {
				to.put(k, p.get(k));
			}
		}
	}

	private static Map<String, Object> ok(String msg, Object data) {
		return m("status", true, "msg", msg, "code", 200, "data", data);
	}

	private static Map<String, Object> fail(int code, String msg) {
		return m("status", false, "msg", msg, "code", code, "data", null);
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	private static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	private static int i(Object o) {
		return (int) d(o);
	}

	private static double d(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return p;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange x, int status, byte[] body) throws IOException {
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}

	private static void json(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				json(b, e.getKey().toString());
				b.append(':');
				json(b, e.getValue());
				b.append(',');
			}
			close(b, '}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object e : (Collection<?>) o) {
				json(b, e);
				b.append(',');
			}
			close(b, ']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else {
			b.append(o);
		}
	}

	private static void close(StringBuilder b, char end) {
		if (b.charAt(b.length() - 1) == ',') {
			b.setLength(b.length() - 1);
		}
		b.append(end);
	}
}
