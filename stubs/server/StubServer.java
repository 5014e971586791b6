/*
 * StubServer: a small working stand-in for the app's HTTP backend, which can't be had.
 * JDK only (com.sun.net.httpserver). Run from the repo root: java stubs/server/StubServer.java
 * [config.xml]. It listens on the host and port of <address> in src/main/res/xml/config.xml and
 * keeps everything in memory (users, friends, waiting messages, photos, topics and their
 * comments, videos and their comments, orders, gold, uploaded files); every reply is computed
 * from the request and what earlier requests stored.
 *
 * Requests: form posts (urlencoded or multipart, UTF-8), query strings, or a flat JSON body.
 * Replies: {"statusCode":..., "message":..., "addDatas":{"resultlist":[...]}}; "0000" with
 * message "success" when done, "1111" (with a message saying why) when refused; saveFriends
 * answers "1111" for "already friends" and "2222" for an unknown user. Nearby and friends lists
 * are two such texts joined by "######" (items, then their users); topic comments two joined by
 * "#" (parent comments, then their replies). '#' inside strings is written as \u0023.
 * Ids and other text in list items are JSON strings; virtual_gold, purpose, content_states and
 * datetime are JSON numbers. Paging: currentPage from 1 with pageSize; without both, the whole
 * list. A user's own replies carry the password; replies about other users do not.
 *
 * Gold: a new user starts with 1000. A chat message (/user/cost) costs the sender 10.
 * /wealth/usewealth gifts, per item, move from sender to receiver: rose 100, lily 200,
 * car1 1000, car2 2000, tool5..tool10 50 each. /shopingmall/sendgift: each mall gift
 * (shopping_mall_id 1..12) costs 200 and goes to the receiver. An order paid through
 * /order/notify adds its pay_money to the user's gold.
 * Files: uploads are kept as "/files/<n>.<ext>" and served there and with "image", "narrow",
 * "topic" or "shipin" before the file name. /user/geturl names an avatar pack the server builds
 * at start (a zip of solid-colour PNGs) and serves at /files/touxiang.zip.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	static final double START_GOLD = 1000, CHAT_PRICE = 10, MALL_PRICE = 200;
	static final Map<String, Integer> WEALTH_PRICES = new LinkedHashMap<>();
	static {
		WEALTH_PRICES.put("rose", 100);
		WEALTH_PRICES.put("lily", 200);
		WEALTH_PRICES.put("car1", 1000);
		WEALTH_PRICES.put("car2", 2000);
		for (int i = 5; i <= 10; i++)
			WEALTH_PRICES.put("tool" + i, 50);
	}
	/** The location the app itself falls back to (RegistBizImmpl, TApplication) when it has none. */
	static final String DEFAULT_GPS = "22.620300,114.034092";
	static final String[] FILE_PREFIXES = { "image", "narrow", "topic", "shipin" };

	static String address;
	static final List<Map<String, Object>> users = new ArrayList<>(), messages = new ArrayList<>(),
			photos = new ArrayList<>(), orders = new ArrayList<>(), videos = new ArrayList<>(),
			videoReviews = new ArrayList<>(), gossips = new ArrayList<>(), gossipReviews = new ArrayList<>();
	static final Map<String, String> equipment = new HashMap<>(); // equipmentNo -> user_id
	static final Map<String, Set<String>> friends = new HashMap<>(); // user_id -> friends' ids
	static final Map<String, byte[]> files = new HashMap<>();
	static int nextUser = 1, nextPhoto = 1, nextOrder = 1, nextVideo = 1, nextGossip = 1, nextReview = 1, nextFile = 1;

	record Upload(String filename, byte[] data) {
	}

	static class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();

		String get(String k) {
			return p.getOrDefault(k, "");
		}

		double num(String k, double def) {
			try {
				return Double.parseDouble(get(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String config = Files.readString(Path.of(args.length > 0 ? args[0] : "src/main/res/xml/config.xml"));
		Matcher m = Pattern.compile("<address>\\s*(.*?)\\s*</address>").matcher(config);
		if (!m.find())
			throw new IllegalStateException("no <address> in config.xml");
		address = m.group(1).replaceAll("/+$", "");
		URI uri = URI.create(address);
		files.put("touxiang.zip", avatarPack());
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("StubServer listening on " + address);
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r);
		String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && b.find())
			multipart(body, b.group(1), r);
		else if (type.contains("json") || (body.length > 0 && body[0] == '{'))
			jsonBody(new String(body, StandardCharsets.UTF_8), r);
		else
			form(new String(body, StandardCharsets.UTF_8), r);
		System.out.println(ex.getRequestMethod() + " " + path + " " + r.p + (r.files.isEmpty() ? "" : " files=" + r.files.keySet()));
		if (path.startsWith("/files/")) {
			byte[] data;
			synchronized (StubServer.class) {
				data = file(path.substring("/files/".length()));
			}
			if (data == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, contentType(path), data);
			return;
		}
		Object reply;
		synchronized (StubServer.class) {
			reply = dispatch(path, r);
		}
		if (reply == null)
			send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
		else if (reply instanceof String text)
			send(ex, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static Object dispatch(String path, Req r) {
		switch (path) {
		case "/user/register": return register(r);
		case "/user/fastregister": return fastRegister(r);
		case "/user/reregister": return reRegister(r);
		case "/user/login": return login(r);
		case "/user/upload": return upload(r);
		case "/user/geturl": return address + "/files/touxiang.zip";
		case "/user/userSearchNoPassworld": return findUser(byName(r.get("name")), true);
		case "/user/search": return findUser(byName(r.get("name")), false);
		case "/user/searchbyid": return findUser(byId(r.get("user_id")), false);
		case "/user/updatapassword": return updatePassword(r);
		case "/user/cost": return cost(r);
		case "/user/leavemessage": return leaveMessage(r);
		case "/user/getrealmessage": return realMessages(r);
		case "/nearby/getNearbyByGps": return nearby(r);
		case "/nearby/getPhotos": return getPhotos(r);
		case "/nearby/upLoadPhotos": return upLoadPhoto(r);
		case "/nearby/RemovePhotos": return removePhoto(r);
		case "/Friends/saveFriends": return saveFriend(r);
		case "/Friends/getMyFriendsByUsersId": return myFriends(r);
		case "/wealth/usewealth": return useWealth(r);
		case "/shopingmall/sendgift": return sendGift(r);
		case "/gossip/savegossip": return saveGossip(r);
		case "/gossip/getAllGossipByNew": return gossipList(r);
		case "/gossipreview/savegossipreview": return saveGossipReview(r);
		case "/gossipreview/getOrderUserlikeGossipReviewByGossipId": return gossipReviewList(r);
		case "/videoreview/savevideoreview": return saveVideoReview(r);
		case "/videoreview/getvideoreview": return videoReviewList(r);
		case "/video/upload": return uploadVideo(r);
		case "/order/getdealorder": return newOrder(r);
		case "/order/notify": return notifyOrder(r);
		case "/order/checkorder": return checkOrder(r);
		default: return null;
		}
	}

	// ---- users ----

	static Object register(Req r) {
		String name = r.get("name");
		if (name.isEmpty())
			return fail("1111", "用户名不能为空");
		if (byName(name) != null)
			return fail("1111", "用户名已存在");
		return ok(self(newUser(name, r.get("password"), r)));
	}

	/** One account per device: "MP" + equipmentNo, password "2015". */
	static Object fastRegister(Req r) {
		String eq = r.get("equipmentNo");
		if (eq.isEmpty())
			return fail("1111", "没有设备号");
		if (equipment.containsKey(eq) || byName("MP" + eq) != null)
			return fail("1111", "该设备已注册");
		Map<String, Object> u = newUser("MP" + eq, "2015", r);
		equipment.put(eq, s(u, "user_id"));
		Upload pic = r.files.get("myfile");
		if (pic != null)
			u.put("user_picture", store(pic, ".png"));
		return ok(self(u));
	}

	static Map<String, Object> newUser(String name, String password, Req r) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("user_id", String.valueOf(nextUser++));
		u.put("name", name);
		u.put("password", password);
		u.put("hollyname", r.get("hollyname"));
		u.put("gender", r.get("gender").isEmpty() ? "3" : r.get("gender"));
		u.put("age", r.get("age"));
		u.put("gps", validGps(r.get("gps")) ? r.get("gps") : DEFAULT_GPS);
		u.put("province", r.get("province"));
		// eat / appointment / love flags give purpose 1 / 2 / 3, the behavior the nearby lists ask for
		int purpose = r.get("eat").equals("1") ? 1 : r.get("appointment").equals("1") ? 2
				: r.get("love").equals("1") ? 3 : (int) r.num("purpose", 0);
		u.put("purpose", purpose);
		u.put("virtual_gold", START_GOLD);
		u.put("user_picture", "");
		u.put("mail", r.get("mail"));
		u.put("alipay_account", r.get("alipay_account"));
		u.put("ip_address", r.get("ip_address"));
		u.put("level", "1");
		u.put("date_time", now());
		users.add(u);
		return u;
	}

	static Object reRegister(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		if (u == null)
			return fail("1111", "用户不存在");
		for (String k : new String[] { "gender", "hollyname", "mail", "alipay_account" })
			if (r.p.containsKey(k))
				u.put(k, r.get(k));
		if (r.p.containsKey("purpose"))
			u.put("purpose", (int) r.num("purpose", 0));
		return ok(self(u));
	}

	static Object login(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		if (u == null || !s(u, "password").equals(r.get("password")))
			return fail("1111", "登录失败");
		return ok(self(u));
	}

	static Object upload(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		Upload pic = r.files.get("myfile");
		if (u == null)
			return fail("1111", "用户不存在");
		if (pic == null)
			return fail("1111", "没有上传文件");
		u.put("user_picture", store(pic, ".png"));
		return ok(self(u));
	}

	static Object findUser(Map<String, Object> u, boolean own) {
		return u == null ? fail("1111", "用户不存在") : ok(own ? self(u) : pub(u));
	}

	static Object updatePassword(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		if (u == null)
			return fail("1111", "用户不存在");
		if (r.get("password").isEmpty())
			return fail("1111", "密码不能为空");
		u.put("password", r.get("password"));
		return ok(self(u));
	}

	/** A chat message from users_name to mm_name costs the sender CHAT_PRICE. */
	static Object cost(Req r) {
		Map<String, Object> from = byName(r.get("users_name")), to = byName(r.get("mm_name"));
		if (from == null || to == null)
			return fail("1111", "用户不存在");
		if (gold(from) < CHAT_PRICE)
			return reply("1111", "金币不足", List.of(self(from)));
		from.put("virtual_gold", gold(from) - CHAT_PRICE);
		return ok(self(from));
	}

	// ---- waiting messages ----

	static Object leaveMessage(Req r) {
		Map<String, Object> from = byName(r.get("mmname")), to = byName(r.get("usersname"));
		if (from == null || to == null)
			return fail("1111", "用户不存在");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("mmname", s(from, "name"));
		m.put("usersname", s(to, "name"));
		m.put("chat", r.get("chat"));
		m.put("mmhollyname", s(from, "hollyname"));
		m.put("mmphonto", s(from, "user_picture"));
		m.put("datetime", System.currentTimeMillis());
		messages.add(m);
		return ok(m);
	}

	/** The messages waiting for usersname, oldest first; they are gone once fetched. */
	static Object realMessages(Req r) {
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Iterator<Map<String, Object>> it = messages.iterator(); it.hasNext();) {
			Map<String, Object> m = it.next();
			if (s(m, "usersname").equals(r.get("usersname"))) {
				mine.add(m);
				it.remove();
			}
		}
		return reply("0000", "success", mine);
	}

	// ---- nearby people and friends ("######" form) ----

	/** Other users whose purpose is the behavior asked for, within distance metres, nearest first. */
	static Object nearby(Req r) {
		Map<String, Object> me = byId(r.get("user_id"));
		int behavior = (int) r.num("behavior", 0);
		double distance = r.num("distance", Double.MAX_VALUE);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> u : users)
			if (u != me && ((Integer) u.get("purpose")) == behavior && (me == null || metres(me, u) <= distance))
				found.add(u);
		if (me != null)
			found.sort(Comparator.comparingDouble(u -> metres(me, u)));
		return joinedUsers(page(found, r));
	}

	static Object saveFriend(Req r) {
		Map<String, Object> me = byName(r.get("username")), friend = byName(r.get("friendsname"));
		if (me == null || friend == null)
			return fail("2222", "用户不存在");
		if (!friends.computeIfAbsent(s(me, "user_id"), k -> new LinkedHashSet<>()).add(s(friend, "user_id")))
			return reply("1111", "已经是好友", List.of(pub(friend)));
		return ok(pub(friend));
	}

	static Object myFriends(Req r) {
		Map<String, Object> me = byId(r.get("user_id"));
		if (me == null)
			return json(fail("1111", "用户不存在")) + "######" + json(fail("1111", "用户不存在"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : friends.getOrDefault(s(me, "user_id"), Set.of()))
			list.add(byId(id));
		return joinedUsers(page(list, r));
	}

	/** Items (user_id, gps, province, age, purpose), "######", then those users. */
	static String joinedUsers(List<Map<String, Object>> list) {
		List<Object> items = new ArrayList<>(), people = new ArrayList<>();
		for (Map<String, Object> u : list) {
			Map<String, Object> item = new LinkedHashMap<>();
			for (String k : new String[] { "user_id", "gps", "province", "age", "purpose" })
				item.put(k, u.get(k));
			items.add(item);
			people.add(pub(u));
		}
		return json(reply("0000", "success", items)) + "######" + json(reply("0000", "success", people));
	}

	// ---- gifts ----

	/** Moves the price of the gifts asked for from user_id to addwealth_userid. */
	static Object useWealth(Req r) {
		Map<String, Object> from = byId(r.get("user_id")), to = byId(r.get("addwealth_userid"));
		if (from == null || to == null)
			return fail("1111", "用户不存在");
		double total = 0;
		for (Map.Entry<String, Integer> e : WEALTH_PRICES.entrySet())
			total += r.num(e.getKey(), 0) * e.getValue();
		return moveGold(from, to, total);
	}

	static Object sendGift(Req r) {
		Map<String, Object> from = byId(r.get("user_id")), to = byId(r.get("receive_user_id"));
		int gift = (int) r.num("shopping_mall_id", 0);
		if (from == null || to == null)
			return fail("1111", "用户不存在");
		if (gift < 1 || gift > 12)
			return fail("1111", "没有这个礼物");
		return moveGold(from, to, MALL_PRICE * r.num("shopping_mall_num", 1));
	}

	/** "0000" either way with the sender as he is now; message "success" or "金币不足". */
	static Object moveGold(Map<String, Object> from, Map<String, Object> to, double total) {
		if (gold(from) < total)
			return reply("0000", "金币不足", List.of(self(from)));
		from.put("virtual_gold", gold(from) - total);
		to.put("virtual_gold", gold(to) + total);
		return ok(self(from));
	}

	// ---- photos ----

	static Object getPhotos(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		if (u == null)
			return fail("1111", "用户不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : photos)
			if (p.get("user_id").equals(u.get("user_id")))
				list.add(0, p);
		return reply("0000", "success", list);
	}

	static Object upLoadPhoto(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		Upload pic = r.files.get("myfile");
		if (u == null)
			return fail("1111", "用户不存在");
		if (pic == null)
			return fail("1111", "没有上传文件");
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("nearbylife_id", String.valueOf(nextPhoto++));
		p.put("user_id", u.get("user_id"));
		p.put("picture", store(pic, ".png"));
		p.put("date_time", now());
		photos.add(p);
		return ok(p);
	}

	static Object removePhoto(Req r) {
		for (Map<String, Object> p : photos)
			if (s(p, "nearbylife_id").equals(r.get("nearbylife_id")) && s(p, "user_id").equals(r.get("user_id"))) {
				photos.remove(p);
				Map<String, Object> reply = ok(p);
				reply.put("d", "success"); // what HttpHelper.DeletePhoto reads
				return reply;
			}
		Map<String, Object> reply = fail("1111", "没有这张照片");
		reply.put("d", "没有这张照片");
		return reply;
	}

	// ---- topics and their comments ("#" form) ----

	static Object saveGossip(Req r) {
		Map<String, Object> u = byId(r.get("user_id"));
		if (u == null)
			return fail("1111", "用户不存在");
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("gossip_id", String.valueOf(nextGossip++));
		g.put("gossip_type", r.get("gossip_type"));
		g.put("gossip_title", r.get("gossip_title"));
		g.put("gossip_article", r.get("gossip_article"));
		Upload pic = r.files.get("gossip_photo");
		g.put("gossip_photo", pic == null ? "" : store(pic, ".png"));
		g.put("user_id", u.get("user_id"));
		g.put("date_time", now());
		gossips.add(g);
		return ok(g);
	}

	static Object gossipList(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> g : gossips)
			if (s(g, "gossip_type").equals(r.get("gossip_type")))
				list.add(0, g);
		return reply("0000", "success", page(list, r));
	}

	/** comments_id 0 starts a thread; a reply to a reply joins the thread of its parent. */
	static Object saveGossipReview(Req r) {
		Map<String, Object> u = byId(r.get("user_id")), g = find(gossips, "gossip_id", r.get("gossip_id"));
		if (u == null)
			return fail("1111", "用户不存在");
		if (g == null)
			return fail("1111", "没有这个话题");
		String parent = r.get("comments_id").isEmpty() ? "0" : r.get("comments_id");
		if (!parent.equals("0")) {
			Map<String, Object> c = find(gossipReviews, "review_id", parent);
			if (c == null || !c.get("gossip_id").equals(g.get("gossip_id")))
				return fail("1111", "没有这条评论");
			if (!s(c, "comments_id").equals("0"))
				parent = s(c, "comments_id");
		}
		Map<String, Object> to = byId(r.get("reply_user_id"));
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("review_id", String.valueOf(nextReview++));
		c.put("gossip_id", g.get("gossip_id"));
		c.put("comments_id", parent);
		c.put("user_id", u.get("user_id"));
		c.put("reply_user_id", to == null ? "0" : to.get("user_id"));
		c.put("review_str", r.get("review_str"));
		c.put("user_name", shownName(u));
		c.put("reply_user_name", to == null ? "" : shownName(to));
		c.put("user_photo", u.get("user_picture"));
		c.put("userlike", "0");
		c.put("date_time", now());
		gossipReviews.add(c);
		return ok(c);
	}

	/** The topic's threads, newest first and paged, "#", then all replies in them, oldest first. */
	static Object gossipReviewList(Req r) {
		if (find(gossips, "gossip_id", r.get("gossip_id")) == null)
			return json(fail("1111", "没有这个话题")) + "#" + json(fail("1111", "没有这个话题"));
		List<Map<String, Object>> parents = new ArrayList<>(), replies = new ArrayList<>();
		for (Map<String, Object> c : gossipReviews)
			if (s(c, "gossip_id").equals(r.get("gossip_id")) && s(c, "comments_id").equals("0"))
				parents.add(0, c);
		parents = page(parents, r);
		Set<Object> ids = new HashSet<>();
		for (Map<String, Object> c : parents)
			ids.add(c.get("review_id"));
		for (Map<String, Object> c : gossipReviews)
			if (ids.contains(c.get("comments_id")))
				replies.add(c);
		return json(reply("0000", "success", parents)) + "#" + json(reply("0000", "success", replies));
	}

	// ---- videos and their comments ----

	static Object uploadVideo(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		Upload video = r.files.get("myfile");
		if (u == null)
			return fail("1111", "用户不存在");
		if (video == null)
			return fail("1111", "没有上传文件");
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("video_id", String.valueOf(nextVideo++));
		v.put("video_url", store(video, ".mp4"));
		v.put("video_name", video.filename());
		v.put("user_id", u.get("user_id"));
		videos.add(v);
		return ok(v);
	}

	/** review_id counts the video's comments, so it is also their number (getCommentNumber). */
	static Object saveVideoReview(Req r) {
		Map<String, Object> u = byId(r.get("user_id"));
		if (u == null)
			return fail("1111", "用户不存在");
		if (r.get("video_id").isEmpty())
			return fail("1111", "没有这个视频");
		int count = 1;
		for (Map<String, Object> c : videoReviews)
			if (s(c, "video_id").equals(r.get("video_id")))
				count++;
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("review_id", String.valueOf(count));
		c.put("video_id", r.get("video_id"));
		c.put("review_str", r.get("review_str"));
		c.put("user_id", u.get("user_id"));
		c.put("name", u.get("name"));
		c.put("hollyname", u.get("hollyname"));
		c.put("user_picture", u.get("user_picture"));
		c.put("user_nickname", shownName(u));
		c.put("user_photo", u.get("user_picture"));
		c.put("userlike", "0");
		c.put("date_time", now());
		videoReviews.add(c);
		return ok(c);
	}

	static Object videoReviewList(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : videoReviews)
			if (s(c, "video_id").equals(r.get("video_id")))
				list.add(0, c);
		return reply("0000", "success", page(list, r));
	}

	// ---- orders ----

	static Object newOrder(Req r) {
		Map<String, Object> u = byName(r.get("name"));
		double money = r.num("money", 0);
		if (u == null)
			return fail("1111", "用户不存在");
		if (money <= 0)
			return fail("1111", "金额错误");
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("user_id", u.get("user_id"));
		o.put("user_name", u.get("name"));
		o.put("content_no", "MP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++));
		o.put("content_name", "充值" + r.get("money") + "金币");
		o.put("content_states", 1);
		o.put("pay_money", r.get("money"));
		o.put("pay_type", r.get("pay_type"));
		o.put("create_time", now());
		o.put("payment_time", "");
		orders.add(o);
		return ok(o);
	}

	/** Marks the order paid (once) and adds its pay_money to the user's gold. */
	static Object notifyOrder(Req r) {
		Map<String, Object> o = find(orders, "content_no", r.get("content_no"));
		if (o == null)
			return fail("1111", "没有这个订单");
		if (((Integer) o.get("content_states")) == 1) {
			o.put("content_states", 2);
			o.put("payment_time", now());
			Map<String, Object> u = byId(s(o, "user_id"));
			u.put("virtual_gold", gold(u) + Double.parseDouble(s(o, "pay_money")));
		}
		return ok(o);
	}

	static Object checkOrder(Req r) {
		Map<String, Object> o = find(orders, "content_no", r.get("content_no"));
		return o == null ? fail("1111", "没有这个订单") : ok(o);
	}

	// ---- helpers ----

	static Map<String, Object> byName(String name) {
		return find(users, "name", name);
	}

	static Map<String, Object> byId(String id) {
		return find(users, "user_id", id.trim());
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> m : list)
			if (String.valueOf(m.get(key)).equals(value))
				return m;
		return null;
	}

	static String s(Map<String, Object> m, String key) {
		return String.valueOf(m.get(key));
	}

	static double gold(Map<String, Object> u) {
		return (Double) u.get("virtual_gold");
	}

	static String shownName(Map<String, Object> u) {
		return s(u, "hollyname").isEmpty() ? s(u, "name") : s(u, "hollyname");
	}

	/** The user as he sees himself (with password). */
	static Map<String, Object> self(Map<String, Object> u) {
		return new LinkedHashMap<>(u);
	}

	/** The user as others see him. */
	static Map<String, Object> pub(Map<String, Object> u) {
		Map<String, Object> copy = self(u);
		copy.remove("password");
		return copy;
	}

	static Map<String, Object> reply(String code, String message, List<?> list) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("statusCode", code);
		m.put("message", message);
		m.put("addDatas", Map.of("resultlist", list));
		return m;
	}

	static Map<String, Object> ok(Object item) {
		return reply("0000", "success", List.of(item));
	}

	static Map<String, Object> fail(String code, String message) {
		return reply(code, message, List.of());
	}

	static <T> List<T> page(List<T> all, Req r) {
		int page = (int) r.num("currentPage", 0), size = (int) r.num("pageSize", 0);
		if (page < 1 || size < 1)
			return all;
		int from = Math.min((page - 1) * size, all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean validGps(String gps) {
		return gps.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*");
	}

	/** Great-circle distance between two users' gps "lat,lon", in metres. */
	static double metres(Map<String, Object> a, Map<String, Object> b) {
		String[] p = s(a, "gps").split(","), q = s(b, "gps").split(",");
		double lat1 = Math.toRadians(Double.parseDouble(p[0].trim())), lat2 = Math.toRadians(Double.parseDouble(q[0].trim()));
		double dLon = Math.toRadians(Double.parseDouble(q[1].trim()) - Double.parseDouble(p[1].trim()));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// ---- files ----

	static String store(Upload up, String defaultExt) {
		String n = up.filename(), ext = n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.')) : "";
		String name = (nextFile++) + (ext.matches("\\.[A-Za-z0-9]{1,5}") ? ext : defaultExt);
		files.put(name, up.data());
		return "/files/" + name;
	}

	/** The stored file by its name, or with one of the prefixes the adapters put before it. */
	static byte[] file(String name) {
		if (files.containsKey(name))
			return files.get(name);
		for (String prefix : FILE_PREFIXES)
			if (name.startsWith(prefix) && files.containsKey(name.substring(prefix.length())))
				return files.get(name.substring(prefix.length()));
		return null;
	}

	static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".gif") ? "image/gif" : p.endsWith(".zip") ? "application/zip"
				: p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}

	/** A zip of eight solid-colour 96x96 avatars, touxiang1.png .. touxiang8.png. */
	static final int[] AVATAR_COLOURS = { 0xE57373, 0xFFB74D, 0xFFF176, 0x81C784, 0x4DD0E1, 0x64B5F6, 0x9575CD, 0xF06292 };

	static byte[] avatarPack() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 1; i <= 8; i++) {
				zip.putNextEntry(new ZipEntry("touxiang" + i + ".png"));
				zip.write(png(96, 96, AVATAR_COLOURS[i - 1]));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++)
				raw.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(packed)) {
			d.write(raw.toByteArray());
		}
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- request bodies ----

	static void form(String text, Req r) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				r.p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (name != null && filename != null)
				r.files.put(name, new Upload(filename, data));
			else if (name != null)
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A flat JSON object's members, as text. */
	static void jsonBody(String text, Req r) {
		Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(text);
		while (m.find())
			r.p.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
	}

	static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				b.append(c);
				continue;
			}
			char e = s.charAt(++i);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
			default: b.append(e);
			}
		}
		return b.toString();
	}

	// ---- JSON out ----

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map<?, ?> map) {
			b.append('{');
			for (Map.Entry<?, ?> e : map.entrySet()) {
				if (b.charAt(b.length() - 1) != '{')
					b.append(',');
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection<?> list) {
			b.append('[');
			for (Object item : list) {
				if (b.charAt(b.length() - 1) != '[')
					b.append(',');
				write(b, item);
			}
			b.append(']');
		} else if (o instanceof Double d) {
			b.append(d == Math.rint(d) && !d.isInfinite() ? String.valueOf(d.longValue()) : String.valueOf(d));
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20 || c == '#') // '#' splits the joined replies
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
