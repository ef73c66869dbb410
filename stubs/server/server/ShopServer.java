// Stands in for the kuxi shop's backend (the real one cannot be had): the /api/ JSON of ../shared/api.md, images, detail HTML.
package server;

/*
 * Plain Java 17 (com.sun.net.httpserver + org.json). State lives in memory, seeded from seed.json beside this file.
 * The app reaches it through the JVM proxy (http[s].proxyHost=127.0.0.1, http[s].proxyPort=port): on that port a
 * CONNECT (https, as for the /api/ root) is answered 200 and tunnelled to a TLS server with the key in server.keyStore
 * (made at build by tools/android-prepare.sh for www.shop.example, password changeit; the tests trust its certificate),
 * any other request goes to a plain http server (the image roots). Both run this same handler; absolute request URIs
 * (http://www.shop.example/pictures/1.png) and plain paths are both accepted. SMS codes are printed on System.out.
 *
 * Draw rule: when the last portion of a period is sold, lucky number = 10000001 + (sum over the period's purchases of
 * their times in ms) mod price; its holder wins; announce time = now + countdown s; the next period (phase+1) opens.
 * Lucky numbers are handed out in order, 10000001.. per period. 1 portion = 1 yuan.
 *
 * Notify (what the payment platform calls, never the app): POST /api/iapppay/androidcallback, form order_no=<no>
 * -> text SUCCESS (now paid) or FAILURE (unknown or already paid). Goods orders get their lucky numbers only then
 * (portions no longer left are refunded as credit); recharges add credit and a recharge record. Tests: notifyPaid(no).
 *
 * Forms of the order, cart, recharge and profile calls (all POST, urlencoded):
 *   goods/buynow       {user_id, gp_id, number}      -> {code "0", message, order_no, amount} (capped at portions left)
 *   goods/cart         {user_id}                     -> {shopping_cart:[{gp_id, phase, name, price, buy_count, pic, number}]}
 *   goods/cart/submit  {user_id, gp_ids "3,5"}       -> {code "0", message, order_no, amount}; the lines leave the cart
 *   goods/cart/delete  {user_id, gp_ids "3,5"}       -> {code "0", message, my_goods_count}
 *   user/recharge      {user_id, amount}             -> {code "0", message, order_no, amount}
 *   user/info/edit     {user_id, name}               -> {code "0", message}
 *   failures: code "1" with message. Banner items: index {gp_id, goods_id, pic}; goods banner [{pic}] (under /pictures/).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer implements HttpHandler {
	/** Seconds between the last portion sold and the announcement. */
	public volatile int countdown = 60;
	/** The app-update record (apk/update); apkFile is the file /api/apk/dl serves (none: 404). */
	public volatile int newestVersionCode, toUpdate;
	public volatile String dlUrl, apkFile;
	public volatile String lastOrderNo;
	/** Whether the last successful login came over TLS. */
	public volatile boolean loginOverTls;
	public final List<String> logs = new ArrayList<>();

	static class User { int id, credit; String phone, pwd, name, avatar; final Map<Integer, Integer> cart = new LinkedHashMap<>(); final List<Buy> buys = new ArrayList<>(); final List<JSONObject> recharges = new ArrayList<>(); }
	static class Goods { int id, type, price; boolean zero; String name, desc, pic; final List<String> pics = new ArrayList<>(); final List<Period> periods = new ArrayList<>(); Period cur; }
	static class Period { int id, phase, sold, lucky; long announce; Goods g; Buy win; Period next; String deliverOn; Eval eval; final List<Buy> buys = new ArrayList<>(); boolean full() { return win != null; } }
	static class Buy { User u; Period p; long time; String ip; final List<Integer> nums = new ArrayList<>(); }
	static class Order { String no, ip; User u; int amount; boolean paid, recharge; final Map<Integer, Integer> items = new LinkedHashMap<>(); final List<Buy> buys = new ArrayList<>(); }
	static class Eval { int id; Period p; User u; String content; long time; List<String> pics; }

	private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Comparator<Period> NEWEST = Comparator.comparingLong((Period q) -> q.announce).thenComparingInt(q -> q.id).reversed();
	private final List<User> users = new ArrayList<>();
	private final List<Goods> goods = new ArrayList<>(), banner = new ArrayList<>();
	private final Map<Integer, Period> periods = new LinkedHashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final List<Eval> evals = new ArrayList<>();
	private final Map<String, String> salts = new HashMap<>();
	private final Set<String> verified = new HashSet<>(), pics = new HashSet<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random rnd = new SecureRandom();
	private JSONArray help;
	private Map<String, String> in;
	private HttpServer http, https;
	private ServerSocket front;

	public static ShopServer start(int port) {
		try {
			ShopServer s = new ShopServer();
			byte[] b;
			try (InputStream r = ShopServer.class.getResourceAsStream("seed.json")) {
				b = r != null ? r.readAllBytes() : Files.readAllBytes(Path.of("stubs/server/server/seed.json"));
			}
			s.seed(new JSONObject(new String(b, UTF_8)));
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			((HttpsServer) s.https).setHttpsConfigurator(new HttpsConfigurator(tls()));
			s.http.createContext("/", s);
			s.https.createContext("/", s);
			s.front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(() -> { // the dispatcher and front threads inherit daemon status from this one
				s.http.start();
				s.https.start();
				new Thread(s::accept).start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		try { front.close(); } catch (IOException e) { throw new IllegalStateException(e); }
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext tls() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream r = Files.newInputStream(Path.of(System.getProperty("server.keyStore", "target/tls/server.p12")))) {
			ks.load(r, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	/** The port's front, as a proxy: CONNECT is answered 200 and tunnelled to the TLS server, the rest go to the plain one. */
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				new Thread(() -> relay(c)).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void relay(Socket c) {
		try (c) {
			InputStream in = c.getInputStream();
			String first = line(in);
			boolean connect = first.startsWith("CONNECT ");
			if (connect) while (!line(in).isBlank()) ; // the rest of the CONNECT head
			try (Socket b = new Socket("127.0.0.1", (connect ? https : http).getAddress().getPort())) {
				if (connect) c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
				else b.getOutputStream().write(first.getBytes(ISO_8859_1));
				new Thread(() -> {
					try {
						in.transferTo(b.getOutputStream());
						b.shutdownOutput();
					} catch (IOException e) {
						// either side closed
					}
				}).start();
				b.getInputStream().transferTo(c.getOutputStream());
			}
		} catch (IOException e) {
			// either side closed
		}
	}

	/** One line of a request head, with its line end. */
	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int ch; (ch = in.read()) >= 0; ) {
			sb.append((char) ch);
			if (ch == '\n') break;
		}
		return sb.toString();
	}

	/** The last SMS code printed for phone and type ("1" register/new phone, "2" forgotten password). */
	public synchronized String lastSalt(String phone, String type) { return salts.get(phone + "/" + type); }

	/** Adds n goods of a category (type 1-4), each with an open period of 10 portions: lists longer than a page. */
	public synchronized void addGoods(int type, int n) {
		for (int i = 0; i < n; i++) {
			Goods g = new Goods();
			g.id = goods.size() + 1;
			g.type = type;
			g.price = 10;
			g.name = g.desc = "商品" + g.id;
			g.pic = "g" + g.id + ".png";
			pics.add(g.pic);
			goods.add(g);
			open(g);
		}
	}

	/** Marks a period's prize shipped (user/express deliver 1). */
	public synchronized void ship(int gpId) { periods.get(gpId).deliverOn = fmt(System.currentTimeMillis()); }

	/** The notify path: marks the order or recharge paid; false if unknown or already paid. */
	public synchronized boolean notifyPaid(String no) {
		Order od = orders.get(no);
		if (od == null || od.paid) return false;
		od.paid = true;
		long t = System.currentTimeMillis();
		if (od.recharge) {
			od.u.credit += od.amount;
			od.u.recharges.add(o("amount", od.amount, "transferOn", fmt(t)));
			return true;
		}
		for (Map.Entry<Integer, Integer> e : od.items.entrySet()) {
			Period q = periods.get(e.getKey());
			int n = Math.min(e.getValue(), left(q));
			if (n > 0) buy(od.u, q, n, od, t, od.ip);
			od.u.credit += e.getValue() - n;
		}
		return true;
	}

	private void seed(JSONObject s) throws JSONException {
		JSONArray a = s.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) addUser(a.getJSONArray(i).getString(0), a.getJSONArray(i).getString(1), a.getJSONArray(i).getString(2));
		help = s.getJSONArray("help");
		JSONObject up = s.getJSONObject("update");
		newestVersionCode = up.getInt("newest_version_code");
		toUpdate = up.getInt("to_update");
		dlUrl = up.getString("dl_url");
		apkFile = up.optString("file", null);
		long t = s.getLong("since") * 1000;
		a = s.getJSONArray("goods");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Goods g = new Goods();
			g.id = i + 1;
			g.name = j.getString("name");
			g.type = j.getInt("type");
			g.price = j.getInt("price");
			g.zero = j.optBoolean("zero");
			g.desc = j.getString("description");
			g.pic = j.getString("pic");
			JSONArray ps = j.getJSONArray("pictures");
			for (int k = 0; k < ps.length(); k++) g.pics.add(ps.getString(k));
			pics.add(g.pic);
			pics.addAll(g.pics);
			goods.add(g);
			open(g);
			JSONArray past = j.optJSONArray("past");
			for (int k = 0; past != null && k < past.length(); k++) {
				JSONObject pj = past.getJSONObject(k);
				Period p = g.cur;
				t = seedBuys(pj.getJSONArray("buys"), p, t);
				if (pj.optBoolean("shipped")) p.deliverOn = fmt(t);
				JSONArray sh = pj.optJSONArray("share");
				if (sh != null) {
					List<String> l = new ArrayList<>();
					for (int m = 1; m < sh.length(); m++) l.add(sh.getString(m));
					pics.addAll(l);
					evaluate(p, sh.getString(0), l, t);
				}
			}
			if (j.has("buys")) t = seedBuys(j.getJSONArray("buys"), g.cur, t);
		}
		a = s.getJSONArray("banner");
		for (int i = 0; i < a.length(); i++) banner.add(goods.get(a.getInt(i) - 1));
	}

	private long seedBuys(JSONArray a, Period p, long t) throws JSONException {
		for (int i = 0; i < a.length(); i++) buy(users.get(a.getJSONArray(i).getInt(0) - 1), p, a.getJSONArray(i).getInt(1), null, t += 600037, "127.0.0.1");
		return t;
	}

	private User addUser(String phone, String pwd, String name) {
		User u = new User();
		u.id = users.size() + 1;
		u.phone = phone;
		u.pwd = pwd;
		u.name = name.trim().isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : name.trim();
		u.avatar = "u" + u.id + ".png";
		pics.add(u.avatar);
		users.add(u);
		return u;
	}

	private Period open(Goods g) {
		Period p = new Period();
		p.id = periods.size() + 1;
		p.g = g;
		p.phase = g.periods.size() + 1;
		periods.put(p.id, p);
		g.periods.add(p);
		return g.cur = p;
	}

	private void buy(User u, Period p, int n, Order od, long t, String ip) {
		Buy b = new Buy();
		b.u = u;
		b.p = p;
		b.time = t;
		b.ip = ip;
		for (int i = 0; i < n; i++) b.nums.add(10000001 + p.sold++);
		p.buys.add(b);
		u.buys.add(b);
		if (od != null) od.buys.add(b);
		if (p.sold < p.g.price) return;
		long sum = 0;
		for (Buy x : p.buys) sum += x.time;
		p.lucky = 10000001 + (int) (sum % p.g.price);
		for (Buy x : p.buys) if (x.nums.contains(p.lucky)) p.win = x;
		p.announce = t / 1000 + countdown;
		p.next = open(p.g);
	}

	private void evaluate(Period p, String content, List<String> names, long t) {
		Eval e = new Eval();
		e.id = evals.size() + 1;
		e.p = p;
		e.u = p.win.u;
		e.content = content;
		e.pics = names;
		e.time = t;
		p.eval = e;
		evals.add(e);
	}

	private void newOrder(Order od) {
		od.no = String.format("%tY%<tm%<td%<tH%<tM%<tS%05d", new Date(), orders.size() + 1);
		orders.put(od.no, od);
		lastOrderNo = od.no;
	}

	private JSONObject order(User u, Map<Integer, Integer> items, String ip) {
		Order od = new Order();
		for (Map.Entry<Integer, Integer> e : items.entrySet()) {
			Period q = periods.get(e.getKey());
			int n = q == null || q.g.zero ? 0 : Math.min(e.getValue(), left(q));
			if (n > 0) {
				od.items.put(q.id, n);
				od.amount += n;
			}
		}
		if (od.amount == 0) return o("code", "1", "message", "数量不足");
		od.u = u;
		od.ip = ip;
		newOrder(od);
		return o("code", "0", "message", "下单成功", "order_no", od.no, "amount", od.amount);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Matcher m = Pattern.compile("/(pictures|avatar|evaluate)/(.+)").matcher(path);
			if (m.matches()) {
				byte[] b = image(m.group(2));
				send(x, b == null ? 404 : 200, b != null && b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
				return;
			}
			if (path.equals("/api/apk/dl")) {
				String f = apkFile;
				byte[] b = f == null || f.isEmpty() || !Files.isRegularFile(Path.of(f)) ? null : Files.readAllBytes(Path.of(f));
				send(x, b == null ? 404 : 200, "application/vnd.android.package-archive", b);
				return;
			}
			Map<String, String> q = new HashMap<>();
			List<byte[]> files = new ArrayList<>();
			byte[] body = x.getRequestBody().readAllBytes();
			form(q, x.getRequestURI().getRawQuery());
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q, files);
			else form(q, new String(body, UTF_8));
			Object r = path.startsWith("/api/") ? api(path.substring(5), q, files, body, x) : null;
			if (r == null) send(x, 404, "text/plain", null);
			else send(x, 200, r instanceof JSONObject ? "application/json; charset=utf-8" : "text/html; charset=utf-8", r.toString().getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", null);
		}
	}

	private synchronized Object api(String r, Map<String, String> q, List<byte[]> files, byte[] body, HttpExchange x) {
		in = q;
		boolean z = r.startsWith("zerogood/") || r.startsWith("zerouser/");
		if (z) r = r.substring(9);
		String arg = "";
		int sl = r.lastIndexOf('/');
		if (sl >= 0 && r.substring(sl + 1).matches("\\d*|null")) {
			arg = r.substring(sl + 1);
			r = r.substring(0, sl + 1);
		}
		User u = user(p("user_id"));
		int page = Math.max(1, toInt(q.containsKey("page") ? p("page") : arg));
		long now = now();
		String ip = x.getRemoteAddress().getAddress().getHostAddress();
		switch (r) {
		case "login": {
			User v = byPhone(p("phone"));
			if (v == null) return o("code", "1", "message", "该手机号未注册");
			if (!v.pwd.equals(p("password"))) return o("code", "2", "message", "密码错误");
			x.getResponseHeaders().add("Set-Cookie", "sid=" + Long.toHexString(rnd.nextLong()) + "; Path=/");
			loginOverTls = x instanceof HttpsExchange;
			return o("code", "0", "message", "登录成功", "user", o("id", v.id));
		}
		case "generatesalt": {
			String ph = p("phone"), t = p("type");
			if (!ph.matches("1\\d{10}") || !t.matches("[12]")) return o("code", "3", "message", "手机号格式不正确");
			if (t.equals("1") == (byPhone(ph) != null)) return o("code", t, "message", t.equals("1") ? "该手机号已注册" : "该手机号未注册");
			String c = String.format("%06d", rnd.nextInt(1000000));
			salts.put(ph + "/" + t, c);
			System.out.println("[ShopServer] SMS to " + ph + " (type " + t + "): " + c);
			return o("code", "0", "message", "验证码已发送");
		}
		case "register/verifysalt":
			if (!salt("1")) return o("code", "1", "message", "验证码错误");
			verified.add(p("phone"));
			return o("code", "0", "message", "验证成功");
		case "register": {
			String ph = p("phone");
			if (byPhone(ph) != null) return o("code", "1", "message", "该手机号已注册");
			if (p("password").length() < 6) return o("code", "3", "message", "密码格式不正确");
			if (!verified.remove(ph)) return o("code", "2", "message", "请先验证手机号");
			return o("code", "0", "message", "注册成功", "user_id", addUser(ph, p("password"), p("name")).id);
		}
		case "login/forgotten": {
			User v = byPhone(p("phone"));
			if (v == null || !salt("2") || p("new_password").length() < 6) return o("code", "1", "message", "密码重置失败");
			v.pwd = p("new_password");
			return o("code", "0", "message", "密码重置成功");
		}
		case "user/resetpassword":
			if (u == null) return o("code", "2", "message", "用户不存在");
			if (!u.pwd.equals(p("old_password"))) return o("code", "0", "message", "原密码不正确");
			if (p("new_password").length() < 6) return o("code", "2", "message", "新密码格式不正确");
			u.pwd = p("new_password");
			return o("code", "1", "message", "更新成功");
		case "user/resetphone":
			if (u == null || byPhone(p("phone")) != null || !salt("1")) return o("code", "1", "message", "提交失败");
			u.phone = p("phone");
			return o("code", "0", "message", "修改成功");
		case "user/info":
			return o("user_info", u == null ? o() : o("id", u.id, "name", u.name, "avatar", u.avatar, "credit", u.credit, "phone", u.phone));
		case "user/info/edit":
			if (u == null || p("name").trim().isEmpty()) return o("code", "1", "message", "修改失败");
			u.name = p("name").trim();
			return o("code", "0", "message", "修改成功");
		case "user/account":
			return u == null ? o("code", "1", "message", "用户不存在") : o("code", "0", "user_id", u.id, "credit", u.credit);
		case "index/": {
			List<Period> hot = open(false);
			hot.sort(Comparator.comparingInt((Period v) -> -v.sold).thenComparingInt(v -> v.id));
			return o("banner", arr(banner, g -> o("gp_id", g.cur.id, "goods_id", g.id, "pic", g.pic)), "now_time", now,
					"newest_record", arr(page(closed(null), 1, 5), v -> put(row(v), "announceOn", v.announce, "phone", mask(v.win.u.phone), "flag", v.g.zero ? "0" : "1")),
					"top_today", arr(page(hot, page, 8), v -> put(row(v), "status", u != null && u.cart.containsKey(v.id) ? "1" : "0")));
		}
		case "goods/list/": {
			int t = toInt(p("type"));
			return o("goods", arr(page(open(false).stream().filter(v -> v.g.type == t).toList(), page, 8), this::row));
		}
		case "search": {
			String k = p("keyword").trim().toLowerCase();
			return o("goods", arr(open(false).stream().filter(v -> !k.isEmpty() && v.g.name.toLowerCase().contains(k)).toList(), this::row));
		}
		case "goods/info/": {
			Period v = per(arg, z);
			if (v == null) return o("code", "1", "message", "商品不存在");
			Period pv = v.phase > 1 ? v.g.periods.get(v.phase - 2) : null;
			Buy w = pv == null ? null : pv.win;
			return o("now_time", now, "info", detail(v), "prev_winner", w == null ? o() : o("win_user_id", w.u.id, "name", w.u.name, "buy_count", mine(pv, w.u),
					"phone", mask(w.u.phone), "lucky_number", pv.lucky, "unix_announceOn", pv.announce, "buyOn", fmt(w.time), "avatar", w.u.avatar));
		}
		case "goods/details": {
			Period v = per(p("gp_id"), z);
			if (v == null) return null;
			StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + v.g.name + "</title></head><body><h3>"
					+ v.g.name + "</h3><p>" + v.g.desc + "</p>");
			for (String n : v.g.pics) h.append("<img src=\"/pictures/").append(n).append("\" width=\"100%\"/>");
			return h.append("</body></html>").toString();
		}
		case "goods/buyrecord/": {
			Period v = per(arg, z);
			return o("user_list", arr(page(v == null ? List.of() : rev(v.buys), page, 12), b -> o("user_id", b.u.id, "name", b.u.name, "phone", mask(b.u.phone),
					"ip", b.ip, "buy_count", b.nums.size(), "buyOn", fmt(b.time), "avatar", b.u.avatar)));
		}
		case "goods/winner/list/": {
			Goods g = gds(arg, z);
			List<Period> l = g == null ? List.of() : rev(g.periods.stream().filter(Period::full).toList());
			return o("now_time", now, "winner_list", arr(page(l, page, 8), v -> put(row(v), "name", v.win.u.name, "phone", mask(v.win.u.phone), "buy_count", mine(v, v.win.u))));
		}
		case "goods/evaluate/list/": {
			Goods g = gds(arg, z);
			return o("goods_name", g == null ? "" : g.name, "evaluate", arr(page(rev(evals.stream().filter(e -> e.p.g == g).toList()), page, 8), this::eval));
		}
		case "goods/evaluate/info": {
			int i = toInt(p("evaluate_id"));
			Eval e = i >= 1 && i <= evals.size() && evals.get(i - 1).p.g.zero == z ? evals.get(i - 1) : null;
			return o("info", e == null ? o() : eval(e));
		}
		case "goods/announceinfo/": {
			Period v = per(arg, z);
			if (v == null) return o("code", "1", "message", "商品不存在");
			Buy w = v.win;
			JSONArray sole = new JSONArray();
			for (Buy b : v.buys) for (int n : b.nums) sole.put(o("sole_number", n, "phone", mask(b.u.phone)));
			return o("announce_info", put(detail(v), "announceOn", v.announce, "now_time", now, "lucky_phone", w == null ? "" : mask(w.u.phone),
					"buy_count", w == null ? 0 : mine(v, w.u), "buy_on", w == null ? "" : fmt(w.time), "avatar", w == null ? "" : w.u.avatar), "sole_numbers", sole);
		}
		case "newestrecord/":
			return o("now_time", now, "newest_record", arr(page(closed(z), page, 8), v -> put(row(v), "phone", mask(v.win.u.phone), "buy_count", mine(v, v.win.u))));
		case "goods/cart":
			return o("shopping_cart", u == null ? new JSONArray() : arr(new ArrayList<>(cart(u).entrySet()), e -> put(row(periods.get(e.getKey())), "number", e.getValue())));
		case "goods/cart/add": {
			Period v = per(p("gp_id"), false);
			if (u == null || v == null) return o("code", "2", "message", "加入失败", "my_goods_count", 0);
			if (left(v) == 0) return o("code", "0", "message", "数量不足", "my_goods_count", cart(u).size());
			cart(u).merge(v.id, Math.max(1, toInt(p("number"))), Integer::sum);
			u.cart.put(v.id, Math.min(u.cart.get(v.id), left(v)));
			return o("code", "1", "message", "加入成功", "my_goods_count", u.cart.size());
		}
		case "goods/addportion": {
			Period v = per(p("gp_id"), false);
			int n = toInt(p("portion"));
			if (u == null || v == null || !cart(u).containsKey(v.id) || n < 1 || n > left(v)) return o("code", "1", "message", "数量不足");
			u.cart.put(v.id, n);
			return o("code", "0", "message", "修改成功");
		}
		case "goods/cart/delete":
			if (u == null) return o("code", "1", "message", "删除失败");
			for (String id : p("gp_ids").split(",")) u.cart.remove(toInt(id.trim()));
			return o("code", "0", "message", "删除成功", "my_goods_count", cart(u).size());
		case "goods/tobuy": {
			boolean has = u != null && cart(u).containsKey(toInt(p("gp_id")));
			return o("code", has ? "0" : "1", "description", has ? "已在购物车中" : "未加入购物车");
		}
		case "goods/buynow":
			return u == null ? o("code", "1", "message", "请先登录") : order(u, Map.of(toInt(p("gp_id")), toInt(p("number"))), ip);
		case "goods/cart/submit": {
			if (u == null) return o("code", "1", "message", "请先登录");
			Map<Integer, Integer> m = new LinkedHashMap<>();
			for (String id : p("gp_ids").split(",")) {
				Integer n = cart(u).get(toInt(id.trim()));
				if (n != null) m.put(toInt(id.trim()), n);
			}
			JSONObject res = order(u, m, ip);
			if (res.optString("code").equals("0")) u.cart.keySet().removeAll(m.keySet());
			return res;
		}
		case "iapppay/androidcallback":
			return notifyPaid(p("order_no")) ? "SUCCESS" : "FAILURE";
		case "checkTransactionStatus": {
			Order od = orders.get(p("order_no"));
			return o("errorCode", od != null && od.paid ? "0" : "1");
		}
		case "goods/cart/solenumbers": {
			Order od = orders.get(p("order_no"));
			return o("purchase_list", arr(od == null || od.u != u ? List.<Buy>of() : od.buys, b -> o("gp_id", b.p.id, "phase", b.p.phase, "name", b.p.g.name, "sole_numbers", join(b.nums))));
		}
		case "user/record/": {
			int t = toInt(p("type"));
			List<Period> l = u == null ? List.of() : joined(u, z).stream().filter(v -> t != 2 && t != 3 || v.full() == (t == 3)).toList();
			return o("now_time", now, t == 2 ? "ongoing_record" : t == 3 ? "announced_record" : "all_record", arr(page(l, page, 8), v -> put(row(v), "my_buy_count", mine(v, u))));
		}
		case "user/record/info/": {
			Period v = per(arg, z);
			if (v == null) return o("code", "1", "message", "商品不存在");
			return o("my_buy_count", u == null ? 0 : mine(v, u), "my_sole_numbers", u == null ? "" : join(nums(v, u)), "next_gp_id", v.next == null ? "" : v.next.id, "goods_info", detail(v));
		}
		case "user/winrecord/": {
			List<Period> l = page(u == null ? List.of() : wins(u, z), page, 8);
			return o("now_time", now, "win_user_id", u == null ? "" : u.id, "unix_announceOn", l.isEmpty() ? 0 : l.get(0).announce,
					"my_win_record", arr(l, v -> put(row(v), "my_buy_count", mine(v, u), "content", v.eval == null ? null : v.eval.content)));
		}
		case "goods/winner/buyrecord/": {
			User w = user(arg);
			return o("user_info", w == null ? o() : o("avatar", w.avatar, "name", w.name, "phone", mask(w.phone)), "win_user_id", w == null ? "" : w.id, "now_time", now,
					"winner_buy_record", arr(page(w == null ? List.of() : joined(w, z), page, 8), v -> put(row(v), "buy_count", mine(v, w))));
		}
		case "user/express/":
			return o("express", arr(page(u == null ? List.of() : wins(u, z), page, 8), v -> o("gp_id", v.id, "phase", v.phase, "name", v.g.name, "pic", v.g.pic,
					"deliver", v.deliverOn == null ? 0 : 1, "deliverOn", v.deliverOn == null ? "" : v.deliverOn)));
		case "user/evaluate": {
			Period v = per(p("gp_id"), z);
			if (u == null || v == null || v.win == null || v.win.u != u || v.announce > now || v.eval != null || p("content").trim().isEmpty())
				return o("code", "0", "message", "无法晒单");
			List<String> names = new ArrayList<>();
			for (byte[] f : files) {
				String n = "e" + (evals.size() + 1) + "_" + names.size() + ".jpg";
				uploads.put(n, f);
				names.add(n);
			}
			evaluate(v, p("content"), names, System.currentTimeMillis());
			return o("code", "1", "message", "提交成功");
		}
		case "user/recharge/record":
			return o("credit", u == null ? 0 : u.credit, "recharge_record", arr(u == null ? List.<JSONObject>of() : rev(u.recharges), j -> j));
		case "user/recharge": {
			int n = toInt(p("amount"));
			if (u == null || n < 1) return o("code", "1", "message", "充值失败");
			Order od = new Order();
			od.u = u;
			od.amount = n;
			od.recharge = true;
			newOrder(od);
			return o("code", "0", "message", "下单成功", "order_no", od.no, "amount", n);
		}
		case "user/help/": {
			int id = toInt(arg);
			if (id != 0) return o("help_info", id <= help.length() ? help.optJSONObject(id - 1) : o());
			JSONArray a = new JSONArray();
			for (int i = 0; i < help.length(); i++) a.put(o("id", i + 1, "title", help.optJSONObject(i).optString("title")));
			return o("help_list", a);
		}
		case "apk/update":
			return o("to_update", toUpdate, "dl_url", dlUrl, "newest_version_code", newestVersionCode);
		case "getlog":
			logs.add(new String(body, UTF_8));
			return o("code", "0", "message", "上传成功");
		case "goods/submit": {
			Period v = per(p("gp_id"), true);
			if (!z || u == null || v == null) return o("code", "1", "message", "参与失败");
			if (v.full()) return o("code", "2", "message", "本期已满员");
			if (mine(v, u) > 0) return o("code", "0", "message", "您已参与本期");
			Order od = new Order();
			od.u = u;
			od.paid = true;
			od.items.put(v.id, 1);
			newOrder(od);
			buy(u, v, 1, od, System.currentTimeMillis(), ip);
			return o("code", "3", "message", "参与成功", "order_no", od.no);
		}
		default:
			return null;
		}
	}

	/** A period with every key the lists read; callers override the few that differ per endpoint. */
	private JSONObject row(Period v) {
		Goods g = v.g;
		Buy w = v.win;
		return o("gp_id", v.id, "goods_id", g.id, "phase", v.phase, "name", g.name, "goods_name", g.name, "price", g.price, "buy_count", v.sold,
				"all_buy_count", v.sold, "pic", g.pic, "description", g.desc, "status", w == null ? 0 : 1, "current_gp_id", g.cur.id,
				"next_gp_id", v.next == null ? "0" : v.next.id, "announceOn", w == null ? null : fmt(v.announce * 1000), "unix_announceOn", v.announce,
				"lucky_number", w == null ? 0 : v.lucky, "winner_id", w == null ? null : w.u.id, "winner_phone", w == null ? "" : mask(w.u.phone),
				"winner_buy_count", w == null ? 0 : mine(v, w.u));
	}

	private JSONObject detail(Period v) {
		return put(row(v), "banner", arr(v.g.pics, n -> o("pic", n)), "pictures", String.join("|", v.g.pics));
	}

	private JSONObject eval(Eval e) {
		return o("evaluate_id", e.id, "gp_id", e.p.id, "phase", e.p.phase, "name", e.p.g.name, "content", e.content, "evaluateOn", fmt(e.time),
				"phone", mask(e.u.phone), "pictures", String.join("|", e.pics), "buy_count", mine(e.p, e.u), "lucky_number", e.p.lucky,
				"announceOn", fmt(e.p.announce * 1000));
	}

	private String p(String k) { return in.getOrDefault(k, ""); }

	private boolean salt(String type) {
		String s = salts.get(p("phone") + "/" + type);
		return s != null && s.equals(p("salt"));
	}

	private User user(String id) {
		int i = toInt(id);
		return i >= 1 && i <= users.size() ? users.get(i - 1) : null;
	}

	private User byPhone(String ph) {
		for (User v : users) if (v.phone.equals(ph)) return v;
		return null;
	}

	private Period per(String id, boolean z) {
		Period v = periods.get(toInt(id));
		return v != null && v.g.zero == z ? v : null;
	}

	private Goods gds(String id, boolean z) {
		int i = toInt(id);
		return i >= 1 && i <= goods.size() && goods.get(i - 1).zero == z ? goods.get(i - 1) : null;
	}

	private Map<Integer, Integer> cart(User u) {
		u.cart.keySet().removeIf(id -> periods.get(id).full());
		return u.cart;
	}

	private List<Period> open(boolean z) {
		return goods.stream().filter(g -> g.zero == z).map(g -> g.cur).collect(Collectors.toCollection(ArrayList::new));
	}

	private List<Period> closed(Boolean z) {
		return periods.values().stream().filter(v -> v.full() && (z == null || v.g.zero == z)).sorted(NEWEST).toList();
	}

	private List<Period> wins(User u, boolean z) {
		long now = now();
		return periods.values().stream().filter(v -> v.full() && v.win.u == u && v.g.zero == z && v.announce <= now).sorted(NEWEST).toList();
	}

	/** Periods the user bought into, latest purchase first. */
	private List<Period> joined(User u, boolean z) {
		LinkedHashSet<Period> s = new LinkedHashSet<>();
		for (Buy b : rev(u.buys)) if (b.p.g.zero == z) s.add(b.p);
		return new ArrayList<>(s);
	}

	private static List<Integer> nums(Period v, User u) {
		List<Integer> l = new ArrayList<>();
		for (Buy b : v.buys) if (b.u == u) l.addAll(b.nums);
		return l;
	}

	private static int mine(Period v, User u) { return nums(v, u).size(); }

	private static int left(Period v) { return v.g.price - v.sold; }

	private synchronized byte[] image(String n) throws IOException {
		if (uploads.containsKey(n)) return uploads.get(n);
		if (!pics.contains(n)) return null;
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[64 * 64];
		Arrays.fill(px, n.hashCode() & 0xffffff);
		img.setRGB(0, 0, 64, 64, px, 0, 64);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b == null || b.length == 0 ? -1 : b.length);
		if (b != null && b.length > 0) x.getResponseBody().write(b);
		x.close();
	}

	private static void form(Map<String, String> q, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data: text parts into q, file parts (pictures[]) into files. */
	private static void multipart(byte[] b, String boundary, Map<String, String> q, List<byte[]> files) {
		byte[] d = ("--" + boundary).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
		for (int i = find(b, d, 0), n; i >= 0 && (n = find(b, d, i + d.length)) >= 0; i = n) {
			int h = find(b, crlf2, i);
			if (h < 0 || h > n) break;
			String head = new String(b, i + d.length, h - i - d.length, UTF_8);
			byte[] v = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, n - 2));
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) files.add(v);
			else if (m.find()) q.put(m.group(1), new String(v, UTF_8));
		}
	}

	private static int find(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static JSONObject o(Object... kv) { return put(new JSONObject(), kv); }

	private static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	private static <T> JSONArray arr(List<T> l, Function<T, Object> f) {
		JSONArray a = new JSONArray();
		for (T t : l) a.put(f.apply(t));
		return a;
	}

	private static <T> List<T> page(List<T> l, int page, int size) {
		return l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
	}

	private static <T> List<T> rev(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	private static String join(List<Integer> l) { return l.stream().map(String::valueOf).collect(Collectors.joining(",")); }

	private static String mask(String ph) { return ph.length() == 11 ? ph.substring(0, 3) + "****" + ph.substring(7) : ph; }

	private static String fmt(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(F); }

	private static long now() { return System.currentTimeMillis() / 1000; }

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
