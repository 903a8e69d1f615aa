/*
 * A stand-in, not the real service: it plays the app's account, call, recharge, message and
 * download server, and the WAP proxy of the auto-register (it answers the absolute-URI GET).
 * In-memory state only, bound to 127.0.0.1; recharges stay pending until a test calls payOrder
 * (a recharge with a card used before fails).
 * Alone: java stubs/server/standin/StandInServer.java [port]   (default 18080, 0 = any free port)
 * In tests: StandInServer s = StandInServer.start(0); s.port(); ... s.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	/** Balances in fen; display: caller-ID service 0 off, 1 on, 2 on until it expires. */
	public static class Account {
		public final String id;
		public String phone, pwd;
		public int basic, gift, display;

		Account(String id, String phone, String pwd) {
			this.id = id;
			this.phone = phone;
			this.pwd = pwd;
		}
	}

	static class Order {
		final String id, kcid, card;
		final int fen;
		int res = 1; // 0 paid, 1 pending, 2 failed (its card was used before)

		Order(String id, String kcid, String card, int fen) {
			this.id = id;
			this.kcid = kcid;
			this.card = card;
			this.fen = fen;
		}
	}

	static final int RATE = 10; // fen a minute
	static final String SERVICE_PHONE = "075512345678";
	static final String[][] LOCATIONS = { { "010", "北京" }, { "020", "广东广州" }, { "021", "上海" },
			{ "0755", "广东深圳" }, { "130", "中国联通" }, { "133", "中国电信" }, { "138", "中国移动" }, { "139", "中国移动" } };
	static final String[][] PAY_MENU = { { "30", "充30元", "0" }, { "50", "充50元（推荐）", "1" }, { "100", "充100元", "0" } };
	static final String[][] MENU = { { "新手指南", "三步学会网络电话" }, { "常见问题", "通话、充值与账号" } };
	static final int[] SPLASH_BANDS = { 0x1e88e5, 0x43a047, 0xffffff };
	static final String[] DISPLAY_STATES = { "来电显示未开通", "来电显示已开通", "来电显示已开通，到期后不再续费" };
	static final String[] DISPLAY_DONE = { "来电显示已取消", "来电显示开通成功", "已设置到期后不再续费" };
	static final String[] ORDER_STATES = { "充值成功", "正在充值中，请稍后查询", "充值失败，该卡已被使用" };
	static final String BROADCAST = "充值100元送20元话费"; // every syslist entry carries it: the app keeps the last entry's
	static final String[] PUSH_KEYS = { "id", "title", "content", "redirect_type", "redirect_target", "button_text",
			"display_type", "show_time", "expire_time", "limit_showed_times" };

	private final HttpServer http;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, int[]> signIns = new HashMap<>();
	private final List<String[]> calls = new ArrayList<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final List<String[]> notices = new ArrayList<>();
	private final List<String[]> pushes = new ArrayList<>();
	private final Random random = new Random();
	private String upgradeVersion, upgradeInfo;
	private int seq;
	private byte[] splash;

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("StandInServer listening on 127.0.0.1:" + s.port());
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account addAccount(String phone, String pwd) {
		Account a = new Account(String.valueOf(80000001 + accounts.size()), phone, pwd);
		accounts.put(a.id, a);
		return a;
	}

	/** The account with this id or phone number, or null. */
	public synchronized Account account(String idOrPhone) {
		for (Account a : accounts.values()) {
			if (a.id.equals(idOrPhone) || a.phone.equals(idOrPhone)) {
				return a;
			}
		}
		return null;
	}

	/** Placed calls, each {kcid, callee digits}. */
	public synchronized List<String[]> calls() {
		return new ArrayList<>(calls);
	}

	/** Marks a pending recharge paid and credits its money; false for an unknown, paid or failed order. */
	public synchronized boolean payOrder(String orderid) {
		Order o = orders.get(orderid);
		if (o == null || o.res != 1) {
			return false;
		}
		o.res = 0;
		account(o.kcid).basic += o.fen;
		return true;
	}

	/** A system notice for every /sysmsg/ answer; returns its id. */
	public synchronized String addNotice(String content, String contentUrl) {
		String id = String.valueOf(++seq);
		notices.add(new String[] { id, content, contentUrl });
		return id;
	}

	/** A message for every /mobile/push answer (redirectType "in", "out" or other); returns its id. */
	public synchronized String addPushMessage(String title, String content, String redirectType,
			String redirectTarget, String buttonText) {
		String id = String.valueOf(++seq);
		long now = System.currentTimeMillis() / 1000;
		pushes.add(new String[] { id, title, content, redirectType, redirectTarget, buttonText, "1",
				String.valueOf(now), String.valueOf(now + 7 * 86400), "3" });
		return id;
	}

	/** From now on /sysmsg/ offers this version to clients with an older "v". */
	public synchronized void offerUpgrade(String version, String info) {
		upgradeVersion = version;
		upgradeInfo = info;
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String host = x.getRequestHeaders().getFirst("Host");
		String type = "application/json; charset=utf-8";
		int code = 200;
		byte[] body;
		if (path.equals("/download/PhoneNumberQuery.dat")) {
			StringBuilder b = new StringBuilder();
			for (String[] l : LOCATIONS) {
				b.append(l[0]).append('\t').append(l[1]).append('\n');
			}
			body = b.toString().getBytes(UTF_8);
			type = "text/plain; charset=utf-8";
		} else if (path.equals("/download/splash.png")) {
			body = splash();
			type = "image/png";
		} else if (upgradeVersion != null && path.equals("/download/" + upgradeFile())) {
			body = ("stand-in upgrade package " + upgradeVersion).getBytes(UTF_8);
			type = "application/vnd.android.package-archive";
		} else if (path.matches("/wap/[1-9]") && path.charAt(5) - '0' <= MENU.length) {
			String[] m = MENU[path.charAt(5) - '1'];
			body = ("<html><body><h3>" + m[0] + "</h3><p>" + m[1] + "</p></body></html>").getBytes(UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			String json;
			try {
				json = answer(path, params(x.getRequestURI().getRawQuery()), "http://" + host);
			} catch (RuntimeException e) {
				json = fail(-2, "参数错误");
			}
			if (json == null) {
				code = 404;
				json = fail(-1, "no such path: " + path);
			}
			body = json.getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String path, Map<String, String> p, String host) {
		Account a;
		switch (path) {
		case "/mobile/reg":
		case "/mobile/register":
			if (!p.get("phone").matches("1\\d{10}")) {
				return fail(1, "手机号码格式不正确");
			}
			if (account(p.get("phone")) != null) {
				return fail(2, "该手机号已注册，请直接登录");
			}
			a = addAccount(p.get("phone"), newPwd());
			return ok("注册成功", "kcid", a.id, "pwd", a.pwd);
		case "/aoc/mf/syl.jsp":
			String t = p.get("_t");
			if (p.get("_p").isEmpty() || p.get("_s").isEmpty() || t.isEmpty()) {
				return fail(1, "参数错误");
			}
			int i = t.indexOf("_android_");
			String phone = "139" + String.format("%08d", Math.floorMod((i < 0 ? t : t.substring(i + 9)).hashCode(), 100000000));
			a = account(phone);
			if (a == null) {
				a = addAccount(phone, newPwd());
			}
			return ok("注册成功", "uid", a.id, "pwd", a.pwd, "msg", "注册成功，您的账号是" + a.id,
					"bind_phone", Base64.getUrlEncoder().encodeToString(phone.getBytes(UTF_8)));
		case "/mobile/login":
			a = auth(p.get("account"), p.get("pwd"));
			return a == null ? badAccount() : ok("登录成功", "kcid", a.id, "mobile", a.phone, "msg", "欢迎回来，" + a.id);
		case "/mobile/find_password":
			a = account(p.get("account"));
			return a == null ? fail(1, "账号不存在")
					: ok("密码已通过短信发送至" + a.phone.substring(0, 3) + "****" + a.phone.substring(7));
		case "/mobile/change_password":
			a = account(p.get("uid"));
			String nw = unb64(p.get("newpwd"));
			if (a == null || !a.pwd.equals(unb64(p.get("oldpwd")))) {
				return fail(1, "原密码错误");
			}
			if (nw.isEmpty()) {
				return fail(2, "新密码不能为空");
			}
			a.pwd = nw;
			return ok("密码修改成功");
		case "/mobile/search_balance":
			a = auth(p.get("kcid"), p.get("pwd"));
			if (a == null) {
				return badAccount();
			}
			int total = a.basic + a.gift;
			return ok("查询成功", "basicbalance", a.basic, "giftbalance", a.gift, "balance", yuan(total), "calltime",
					total / RATE, "balance_info", "可通话约" + total / RATE + "分钟", "vip_validtime", "");
		case "/mobile/call":
			a = auth(p.get("kcid"), p.get("pwd"));
			String callee = p.get("callee").replaceAll("\\D", "");
			if (a == null) {
				return badAccount();
			}
			if (callee.length() < 3) {
				return fail(2, "被叫号码不正确");
			}
			calls.add(new String[] { a.id, callee });
			return ok("呼叫成功，请注意接听回拨来电");
		case "/mobile/charge":
			a = auth(p.get("kcid"), p.get("pwd"));
			if (a == null) {
				return badAccount();
			}
			if (p.get("cardno").isEmpty() || p.get("cardpwd").isEmpty()) {
				return fail(2, "请输入充值卡号和密码");
			}
			if (!p.get("money").matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(p.get("money")) <= 0) {
				return fail(3, "请选择充值金额");
			}
			Order o = new Order("R" + ++seq, a.id, p.get("cardno"), (int) Math.round(Double.parseDouble(p.get("money")) * 100));
			for (Order u : orders.values()) {
				o.res = u.card.equals(o.card) ? 2 : o.res;
			}
			orders.put(o.id, o);
			return ok("充值订单已提交，正在处理", "orderid", o.id);
		case "/sysmsg/":
			return sysmsg(p, host);
		case "/mobile/change_phone":
		case "/mobile/bind_new_phone":
			a = auth(p.get("kcid"), p.get("pwd"));
			if (a == null) {
				return badAccount();
			}
			if (!p.get("phone").matches("1\\d{10}") || account(p.get("phone")) != null) {
				return fail(2, "手机号码不正确或已被绑定");
			}
			a.phone = p.get("phone");
			return ok("手机号码已绑定为" + a.phone);
		case "/mobile/traceorder":
			a = auth(p.get("kcid"), p.get("pwd"));
			Order ord = orders.get(p.get("orderid"));
			if (a == null) {
				return badAccount();
			}
			return ord == null || !ord.kcid.equals(a.id) ? fail(2, "订单不存在")
					: ok(ORDER_STATES[ord.res], "orderid", ord.id, "res", ord.res);
		case "/mobile/openService":
			a = auth(p.get("kcid"), p.get("pwd"));
			if (a == null) {
				return badAccount();
			}
			if (p.get("operate").equals("query")) {
				return ok(DISPLAY_STATES[a.display]);
			}
			int to = List.of("stop", "open", "cancel").indexOf(p.get("operate"));
			if (to < 0 || (to == 2 ? a.display != 1 : a.display == to)) {
				return fail(2, to < 0 ? "参数错误" : DISPLAY_STATES[a.display]);
			}
			a.display = to;
			return ok(DISPLAY_DONE[to]);
		case "/mobile/sign_in_info":
			a = auth(p.get("uid"), p.get("pwd"));
			return a == null ? badAccount()
					: ok(signStage(a)[0] == 0 ? "今天还未签到，签到可获得" + yuan(RATE) + "元话费" : "今天已经签到过了，明天再来吧！");
		case "/mobile/sign_in":
			a = auth(p.get("uid"), p.get("pwd"));
			if (a == null) {
				return badAccount();
			}
			int[] st = signStage(a);
			String mode = p.get("sign_mode");
			if (mode.equals("promotion") ? st[0] != 2 : mode.equals("risk") ? st[0] != 1 : st[0] > 1) {
				return fail(3, st[0] == 0 ? "请先签到" : "今天已经签到过了，明天再来吧！");
			}
			int award = mode.equals("promotion") ? 2 * RATE
					: mode.equals("risk") ? ((a.id + LocalDate.now()).hashCode() & 1) * 3 * RATE : RATE;
			st[0] = mode.equals("promotion") ? 3 : st[0] + 1;
			a.gift += award;
			return ok(award > 0 ? "签到成功，获得" + yuan(award) + "元话费" : "签到成功，本次冒险未获得话费");
		case "/mobile/serviceconfig":
			return auth(p.get("uid"), p.get("pwd")) == null ? badAccount()
					: ok("", "serviceconfig", o("reg_award_tip", o("reg_award_switch", true, "info", "新用户每日签到可领取" + yuan(RATE) + "元话费")));
		case "/mobile/recordinstall":
			return p.get("device_id").isEmpty() ? fail(1, "缺少设备号") : ok("");
		case "/mobile/push":
			List<Object> msgs = new ArrayList<>();
			for (String[] m : pushes) {
				List<Object> kv = new ArrayList<>();
				for (int k = 0; k < PUSH_KEYS.length; k++) {
					kv.add(PUSH_KEYS[k]);
					kv.add(m[k]);
				}
				msgs.add(o(kv.toArray()));
			}
			return ok("", "next_update_hours", 6, "msg", msgs);
		case "/mobile/adconfig":
			return ok("", "image_url", host + "/download/splash.png", "md5", md5(splash()), "start_time", today(),
					"end_time", today() + 7 * 86400);
		case "/mobile/moremenu":
			List<Object> menu = new ArrayList<>();
			for (int k = 0; k < MENU.length; k++) {
				menu.add(o("id", k + 1, "title", MENU[k][0], "tips", MENU[k][1], "url", host + "/wap/" + (k + 1),
						"icon_url", "", "start_time", today(), "end_time", today() + 365 * 86400));
			}
			return ok("", "menu", menu);
		case "/addr":
			return ok("", "ipaddr", host.substring(7));
		default:
			return null;
		}
	}

	private String sysmsg(Map<String, String> p, String host) {
		List<Object> payMenu = new ArrayList<>();
		for (String[] m : PAY_MENU) {
			payMenu.add(o("money", m[0], "text", m[1], "highlight", m[2]));
		}
		List<Object> syslist = new ArrayList<>();
		syslist.add(o("pay_menu", payMenu, "broadcast", BROADCAST));
		for (String[] n : notices) {
			syslist.add(o("id", n[0], "content", n[1], "content_url", n[2], "broadcast", BROADCAST));
		}
		List<Object> kv = new ArrayList<>();
		Collections.addAll(kv, "service_phone", SERVICE_PHONE, "favourable_info", "每日签到可领取话费，详见“更多-每日签到”",
				"pay_info", "国内通话" + yuan(RATE) + "元/分钟，不限通话时段", "syslist", syslist, "vip_validtime",
				account(p.get("kcid")) == null ? "" : LocalDate.now().plusMonths(1).toString());
		if (!p.get("order_list").isEmpty()) {
			List<String> cards = List.of(p.get("order_list").split("\\|"));
			List<Object> list = new ArrayList<>();
			for (Order o : orders.values()) {
				if (o.kcid.equals(p.get("kcid")) && cards.contains(o.card)) {
					list.add(o("orderid", o.id, "res", o.res));
				}
			}
			Collections.addAll(kv, "order_list", list);
		}
		if (upgradeVersion != null && newer(upgradeVersion, p.get("v"))) {
			Collections.addAll(kv, "update_info", upgradeInfo, "update_addr", host + "/download/" + upgradeFile());
		}
		return ok("", kv.toArray());
	}

	private Account auth(String id, String md5Pwd) {
		Account a = account(id);
		return a != null && md5(a.pwd.getBytes(UTF_8)).equals(md5Pwd) ? a : null;
	}

	private int[] signStage(Account a) {
		return signIns.computeIfAbsent(a.id + LocalDate.now(), k -> new int[1]);
	}

	private String newPwd() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private String upgradeFile() {
		return "pp_" + upgradeVersion + ".apk";
	}

	private synchronized byte[] splash() {
		if (splash == null) {
			BufferedImage img = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 240; x++) {
					img.setRGB(x, y, SPLASH_BANDS[y * SPLASH_BANDS.length / 400]);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			splash = out.toByteArray();
		}
		return splash;
	}

	static long today() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	static boolean newer(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(x, i), num(y, i));
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	static int num(String[] s, int i) {
		return i < s.length && !s[i].isEmpty() ? Integer.parseInt(s[i]) : 0;
	}

	static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	static String unb64(String s) {
		return new String(Base64.getUrlDecoder().decode(s), UTF_8);
	}

	static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte v : MessageDigest.getInstance("MD5").digest(b)) {
				s.append(String.format("%02x", v & 0xff));
			}
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The query's values, percent-decoded; "+" stays "+" (the app sends values unencoded); "" for a missing key. */
	static Map<String, String> params(String q) {
		Map<String, String> m = new HashMap<>() {
			@Override
			public String get(Object k) {
				return getOrDefault(k, "");
			}
		};
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				String v = kv.substring(i + 1);
				try {
					v = URLDecoder.decode(v.replace("+", "%2B"), UTF_8);
				} catch (IllegalArgumentException e) {
					// a stray '%': keep the raw text
				}
				m.put(kv.substring(0, i), v);
			}
		}
		return m;
	}

	static String badAccount() {
		return fail(1001, "账号或密码错误");
	}

	static String fail(int result, String reason) {
		return o("result", result, "reason", reason).toString();
	}

	static String ok(String reason, Object... kv) {
		Object[] all = new Object[kv.length + 4];
		all[0] = "result";
		all[1] = 0;
		all[2] = "reason";
		all[3] = reason;
		System.arraycopy(kv, 0, all, 4, kv.length);
		return o(all).toString();
	}

	/** A JSON object built from key, value pairs; it prints as itself inside another. */
	static Json o(Object... kv) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (int i = 0; i < kv.length; i += 2) {
			j.add(q(kv[i]) + ":" + q(kv[i + 1]));
		}
		return new Json(j.toString());
	}

	static String q(Object v) {
		if (v instanceof Json || v instanceof Number || v instanceof Boolean) {
			return String.valueOf(v);
		}
		if (v instanceof List<?> l) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			l.forEach(e -> j.add(q(e)));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(v).toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	record Json(String text) {
		@Override
		public String toString() {
			return text;
		}
	}
}
