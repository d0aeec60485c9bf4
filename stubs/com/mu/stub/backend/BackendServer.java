// Stand-in for the app's JSON-RPC backend (https://rpc.service.example/mu/remote/*, /mu/heartbeat)
// and the IM friend service (/im/remote/friendService): a small server on 127.0.0.1 that keeps its
// own state, starting from stubs/backend/seed.json, and answers every method the app calls.
package com.mu.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

	static final Gson GSON = new Gson();
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int PAGE_SIZE = 10, SIGN_IN_SCORE = 5, BANK_CHANGE_FEE = 10, MAX_BAD_PASSWORDS = 5;
	static final long SMS_VALID_MS = 10 * 60 * 1000;

	public static class User {
		public int id, sex, level = 1, mature;
		public String uuid, phone, password, nick = "", address = "", icon;
		public double score, wscore, mscore, cash;
		/** NONE, NORMAL_BASIC_INFO (identity) or NORMAL_BANK_INFO (identity and bank card). */
		public String cert = "NONE", idCard, idName, birthday, certDate, bankCardNo, bankName, bankPhone, bankDate;
		public String lastLoginDeviceId = "", badDay;
		public boolean frozen, cancelled;
		public int badCount;
		public List<Integer> friends = new ArrayList<>();
		/** Sign-in days (yyyy-MM-dd), rewards claimed (type:period), transduce levels used (level:yyyy-MM). */
		public List<String> signIns = new ArrayList<>(), rewards = new ArrayList<>(), transduced = new ArrayList<>();
	}

	public static class Article {
		public long id;
		public int type;
		public String title, keywords = "", modifyTime, tmpUrl = "", content = "";
	}

	public static class Encash {
		public long id;
		public int userId, payWay;
		public String orderId, shopName = "", itemIds = "", dateTime, enCashStatus = "UN_ENCASH", validityDate, applyTime = "";
		public double totalPrice, convCash, convM, rewardScore, wCost;
	}

	public static class Deposit {
		public long id;
		public int userId;
		/** 0 applied, 1 processing, 2 failed, 3 done, 4 canceled. */
		public int dealCode;
		public double cash, wcost;
		public String bankName, bankNum, dateTime, dealTime = "", appleadStartTime, pleadTime = "", pleadStatus = "NORMAL";
	}

	public static class Track {
		public long depositId;
		public boolean staff;
		public String content, time;
	}

	public static class Ledger {
		/** bankType 0 score, 1 W, 2 M, 3 cash; ctype the kind of change; ftype as bankType. */
		public int userId, bankType, ctype, ftype;
		public double orginalValue, offset;
		public String meno, createTime;
	}

	public static class Conversion {
		public int userId;
		public String c_time;
		public double convM, wasteCash, rate;
	}

	public static class Transduce {
		public long id;
		public int userId, level;
		public String createdTime, profitType;
		public double score, lastWScore;
	}

	public static class Settings {
		/** Clients below this version code must download the APK file (in stubs/backend). */
		public int lowestVersion = 1;
		public String apk = "mu-upgrade.apk";
		public boolean wFunOpen = true;
		public double convRate = 1, depositFreeLimit = 2000, depositMonthCap = 50000, depositFeeRate = 0.05;
		public List<Integer> depositWeekdays = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
	}

	/** The whole state; seed.json has the same shape. */
	public static class State {
		public Settings settings = new Settings();
		public List<User> users = new ArrayList<>();
		public List<Article> articles = new ArrayList<>();
		public List<Encash> encash = new ArrayList<>();
		public List<Deposit> deposits = new ArrayList<>();
		public List<Track> tracks = new ArrayList<>();
		public List<Ledger> ledger = new ArrayList<>();
		public List<Conversion> conversions = new ArrayList<>();
		public List<Transduce> transduces = new ArrayList<>();
	}

	static class Session {
		Integer userId;
		String devId, idCard;
		/** Set when a login from another device ended this session. */
		boolean ended;
	}

	static class Sms {
		String code;
		long at = System.currentTimeMillis();
	}

	public final State state;
	private final Path dir;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, Sms> sms = new HashMap<>();
	private final SecureRandom rnd = new SecureRandom();
	private HttpServer http;

	private BackendServer(Path dir) throws IOException {
		this.dir = dir;
		state = GSON.fromJson(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8), State.class);
		for (Encash e : state.encash) {
			e.dateTime = rel(e.dateTime);
			e.validityDate = rel(e.validityDate);
		}
		for (Deposit d : state.deposits) {
			d.dateTime = rel(d.dateTime);
			d.dealTime = rel(d.dealTime);
			d.appleadStartTime = rel(d.appleadStartTime);
		}
	}

	// ---- Java API (tests and the start command) ----

	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(seedDir());
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("[mu-backend] listening on " + s.url());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized User addUser(String phone, String password) {
		User u = new User();
		u.id = state.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		u.uuid = UUID.randomUUID().toString();
		u.phone = phone;
		u.password = password;
		state.users.add(u);
		return u;
	}

	public synchronized User user(String phone) {
		return find(state.users, u -> phone.equals(u.phone));
	}

	/** The last SMS code sent to phone for type (the app's type codes: "1" sign-up ... "10"). */
	public synchronized String smsCode(String phone, String type) {
		Sms s = sms.get(phone + "/" + type);
		return s == null ? null : s.code;
	}

	public synchronized boolean online(String phone) {
		User u = user(phone);
		return sessions.values().stream().anyMatch(s -> !s.ended && Objects.equals(s.userId, u.id));
	}

	public synchronized Article addArticle(int type, String title, String keywords) {
		Article a = new Article();
		a.id = state.articles.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
		a.type = type;
		a.title = title;
		a.keywords = keywords;
		a.modifyTime = now();
		state.articles.add(a);
		return a;
	}

	/** An unclaimed order of today, valid 30 days; its fields may be changed afterwards. */
	public synchronized Encash addEncash(String phone, double totalPrice, double rewardScore, double wCost) {
		Encash e = new Encash();
		e.id = state.encash.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
		e.userId = user(phone).id;
		e.orderId = "MU" + e.id;
		e.totalPrice = totalPrice;
		e.rewardScore = rewardScore;
		e.wCost = wCost;
		e.dateTime = now();
		e.validityDate = rel("+30");
		state.encash.add(e);
		return e;
	}

	public synchronized List<Deposit> deposits(String phone) {
		int id = user(phone).id;
		return state.deposits.stream().filter(d -> d.userId == id).collect(Collectors.toList());
	}

	/** The user logs in on another device (a session of its own), ending the sessions elsewhere. */
	public synchronized void loginElsewhere(String phone, String devId) {
		Session s = new Session();
		sessions.put(UUID.randomUUID().toString(), s);
		bind(s, user(phone), devId);
	}

	/** Customer service answers an appeal. */
	public synchronized void replyAppeal(long depositId, String content) {
		track(depositId, content, true);
	}

	public synchronized List<Track> tracks(long depositId) {
		return state.tracks.stream().filter(t -> t.depositId == depositId).collect(Collectors.toList());
	}

	public synchronized List<Ledger> ledger(String phone) {
		int id = user(phone).id;
		return state.ledger.stream().filter(l -> l.userId == id).collect(Collectors.toList());
	}

	// ---- HTTP ----

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if ("GET".equals(x.getRequestMethod())) {
				get(x, path);
				return;
			}
			if (!path.startsWith("/mu/remote/") && !path.equals("/mu/heartbeat") && !path.equals("/im/remote/friendService")) {
				send(x, 404, "text/plain", new byte[0]);
				return;
			}
			String sid = null, cookie = x.getRequestHeaders().getFirst("Cookie");
			if (cookie != null)
				for (String c : cookie.split(";"))
					if (c.trim().startsWith("MUSESSION="))
						sid = c.trim().substring(10);
			if (sid == null) {
				sid = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
				x.getResponseHeaders().add("Set-Cookie", "MUSESSION=" + sid + "; Path=/");
			}
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), out;
			String svc = path.substring(path.lastIndexOf('/') + 1), host = Objects.toString(x.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port());
			synchronized (this) {
				out = answer(body, svc, sessions.computeIfAbsent(sid, k -> new Session()), host);
			}
			send(x, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private void get(HttpExchange x, String path) throws IOException {
		if (path.equals("/mu/download/" + state.settings.apk)) {
			send(x, 200, "application/vnd.android.package-archive", Files.readAllBytes(dir.resolve(state.settings.apk)));
			return;
		}
		Article a = null;
		if (path.matches("/mu/article/\\d+"))
			synchronized (this) {
				a = find(state.articles, t -> path.equals("/mu/article/" + t.id));
			}
		if (a == null)
			send(x, 404, "text/plain", new byte[0]);
		else
			send(x, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h3>"
					+ a.title + "</h3><p>" + a.modifyTime + "</p><p>" + a.content + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private String answer(String body, String svc, Session s, String host) {
		JsonElement id = null;
		String method = "";
		try {
			JsonObject req = JsonParser.parseString(body).getAsJsonObject();
			id = req.get("id");
			method = req.get("method").getAsString();
			Req r = new Req(req.get("params"), s, host);
			Object result = call(svc + "." + method, r);
			return "{\"jsonrpc\":\"2.0\",\"id\":" + GSON.toJson(id) + ",\"result\":" + GSON.toJson(result) + "}";
		} catch (RuntimeException e) {
			String msg = e instanceof UnsupportedOperationException ? "Method not found: " + svc + "." + method : "Invalid params: " + e;
			System.out.println("[mu-backend] " + msg);
			return GSON.toJson(map("jsonrpc", "2.0", "id", id, "error", map("code", -32601, "message", msg)));
		}
	}

	private final class Req {
		final JsonElement p;
		final Session s;
		final String host;
		final User u;

		Req(JsonElement p, Session s, String host) {
			this.p = p;
			this.s = s;
			this.host = host;
			this.u = s.userId == null || s.ended ? null : find(state.users, x -> x.id == s.userId);
		}

		JsonElement at(int i) {
			JsonArray a = new JsonArray();
			if (p != null && p.isJsonArray())
				a = p.getAsJsonArray();
			else if (p != null && !p.isJsonNull())
				a.add(p);
			if (i >= a.size())
				throw new IllegalArgumentException("no param " + i);
			return a.get(i);
		}

		String s(int i) {
			return str(at(i));
		}

		double d(int i) {
			return at(i).getAsDouble();
		}

		int i(int i) {
			return (int) d(i);
		}

		JsonObject o(int i) {
			return at(i).getAsJsonObject();
		}

		/** Named params (a JSON object). */
		String n(String key) {
			return str(o(0).get(key));
		}
	}

	private Object call(String m, Req r) {
		User u = r.u;
		switch (m) {
		// loginService
		case "loginService.login": return login(r);
		case "loginService.register": {
			String phone = str(r.o(0).get("phoneOrId")), pwd = str(r.o(0).get("password"));
			if (user(phone) != null)
				return 130;
			if (!code(phone, "1", r.s(1)))
				return 100;
			if (!phone.matches("1\\d{10}") || !pwdOk(pwd))
				return 300;
			addUser(phone, pwd);
			return true;
		}
		case "loginService.fetchPasswdByPhone": {
			User t = user(r.s(0));
			if (t == null)
				return 120;
			if (!code(t.phone, "5", r.s(3)))
				return 100;
			if (!pwdOk(r.s(1)) || !r.s(1).equals(r.s(2)))
				return 126;
			t.password = r.s(1);
			t.badCount = 0;
			return 0;
		}
		case "loginService.validateIdCard": {
			String idCard = r.s(0);
			if (find(state.users, x -> certified(x) && idCard.equalsIgnoreCase(x.idCard)) == null)
				return 401;
			r.s.idCard = idCard;
			return 402;
		}
		case "loginService.fetchPasswdByIdCard": {
			User t = find(state.users, x -> certified(x) && r.s(0).equalsIgnoreCase(x.idCard));
			if (!r.s(0).equals(r.s.idCard))
				return 100;
			if (t == null)
				return 120;
			if (!pwdOk(r.s(1)) || !r.s(1).equals(r.s(2)))
				return 126;
			t.password = r.s(1);
			t.badCount = 0;
			r.s.idCard = null;
			return 0;
		}
		case "loginService.sendIdfSms": {
			String type = r.s(0), phone = r.s(1);
			if (phone == null || !phone.matches("1\\d{10}"))
				return false;
			Sms c = new Sms();
			c.code = String.format("%06d", rnd.nextInt(1000000));
			sms.put(phone + "/" + type, c);
			System.out.println("[mu-backend] SMS to " + phone + " (type " + type + "): code " + c.code);
			return true;
		}
		case "loginService.upgrade":
			return map("enforce", r.i(0) < state.settings.lowestVersion, "url", "http://" + r.host + "/mu/download/" + state.settings.apk);
		case "logoffService.logoff": {
			if (u == null)
				return 120;
			if (u.cancelled)
				return 311;
			if (certified(u))
				return 310;
			if (find(state.encash, e -> e.userId == u.id) != null || find(state.deposits, d -> d.userId == u.id) != null)
				return 107;
			u.cancelled = true;
			sessions.values().stream().filter(o -> Objects.equals(o.userId, u.id)).forEach(o -> o.userId = null);
			return 0;
		}
		// userService, userPassportService
		case "userService.getUser":
			return u == null ? null : map("name", u.nick, "level", u.level, "sex", u.sex == 0 ? null : u.sex, "addressDetail", u.address);
		case "userService.getUserBank":
			return u == null ? null : bank(u);
		case "userService.updateBasicInfo": {
			if (u == null || u.cancelled)
				return 120;
			String name = r.n("name"), sex = r.n("sex");
			if (Double.parseDouble(r.n("id")) != u.id || name == null || name.trim().isEmpty())
				return 1;
			u.nick = name;
			if ("1".equals(sex) || "2".equals(sex))
				u.sex = Integer.parseInt(sex);
			u.address = r.n("addressDetail") == null ? "" : r.n("addressDetail");
			return 0;
		}
		case "userPassportService.updatePassword": {
			if (u == null)
				return 120;
			if (locked(u))
				return 112;
			if (!code(u.phone, "2", r.s(3)))
				return 100;
			if (!u.password.equals(r.s(0))) {
				miss(u);
				return 121;
			}
			if (!pwdOk(r.s(1)))
				return 126;
			if (!r.s(1).equals(r.s(2)) || r.s(1).equals(r.s(0)))
				return 127;
			u.password = r.s(1);
			return 0;
		}
		case "userPassportService.updateAttachPhone": {
			if (u == null)
				return 120;
			if (!u.phone.equals(r.s(0)) || !code(r.s(0), "3", r.s(1)))
				return 129;
			if (!code(r.s(2), "4", r.s(3)))
				return 100;
			if (user(r.s(2)) != null)
				return 130;
			u.phone = r.s(2);
			return 0;
		}
		// userCertificationService
		case "userCertificationService.getByUserId":
			if (u == null || !String.valueOf(u.id).equals(r.s(0)))
				return map();
			return map("status", u.cert, "idCard", u.idCard, "idName", u.idName, "birthday", u.birthday, "autoNymBasicInfoDate", u.certDate,
					"bankCardNo", u.bankCardNo, "modifyBankCardDate", u.bankDate, "bankName", u.bankName, "bankPhone", u.bankPhone);
		case "userCertificationService.authenticateUserInfo": return certifyUser(r);
		case "userCertificationService.authenticateBankCard": {
			String card = r.s(0), phone = r.s(2);
			if (u == null)
				return 120;
			if (!certified(u))
				return 1;
			if (phone == null || !phone.matches("1\\d{10}"))
				return 128;
			if (card == null || !card.matches("\\d{16}|\\d{19}") || !luhn(card))
				return 1;
			// A second card change within one month costs W points.
			boolean again = u.bankDate != null && u.bankDate.startsWith(month());
			if (again && u.wscore < BANK_CHANGE_FEE)
				return 400;
			if (again)
				change(u, 1, 102, -BANK_CHANGE_FEE, "当月再次变更银行卡");
			u.cert = "NORMAL_BANK_INFO";
			u.bankCardNo = card;
			u.bankPhone = phone;
			u.bankName = card.startsWith("622202") ? "中国工商银行" : card.startsWith("6217") ? "中国建设银行" : card.startsWith("622848") ? "中国农业银行" : "银联储蓄卡";
			u.bankDate = now();
			return 0;
		}
		// signInService, rewardDetailService, transduceService
		case "signInService.signIn": {
			if (u == null)
				return 300;
			String day = r.s(0).substring(0, 10);
			if (!day.equals(today()))
				return 602;
			if (u.signIns.contains(day))
				return 601;
			u.signIns.add(day);
			change(u, 0, 1, SIGN_IN_SCORE, "每日签到");
			return true;
		}
		case "signInService.listSignInHis":
			return u == null ? new ArrayList<>() : u.signIns.stream().filter(d -> d.startsWith(month()))
					.map(d -> map("date", Integer.parseInt(d.replace("-", "")))).collect(Collectors.toList());
		case "rewardDetailService.getRewards": return reward(r);
		case "transduceService.transduceScore": {
			int lv = r.i(0);
			if (u == null || lv < 1 || lv > 4)
				return 1;
			String key = lv + ":" + month();
			if (u.transduced.contains(key))
				return 502;
			if (longestSignInRun(u) < 7 * lv)
				return 503;
			double cost = 100 * lv, gain = 120 * lv;
			if (u.score < cost)
				return 501;
			u.transduced.add(key);
			change(u, 0, 2, -cost, "积分置换W分");
			change(u, 1, 100, gain, "积分置换W分");
			Transduce t = new Transduce();
			t.id = state.transduces.size() + 1;
			t.userId = u.id;
			t.level = lv;
			t.createdTime = now();
			t.profitType = "W分";
			t.score = cost;
			t.lastWScore = gain;
			state.transduces.add(t);
			return 0;
		}
		case "transduceService.getHistoryTransduces":
			return page(newest(state.transduces, t -> u != null && t.userId == u.id, t -> t.createdTime), r.i(0));
		// articleService, userBankDetailService
		case "articleService.getArticles":
			return page(newest(state.articles, a -> a.type == r.i(0), a -> a.modifyTime).stream()
					.map(a -> map("title", a.title, "keywords", a.keywords, "modifyTime", a.modifyTime, "tmpUrl", a.tmpUrl,
							"onLineUrl", "http://" + r.host + "/mu/article/" + a.id)).collect(Collectors.toList()), r.i(1));
		case "userBankDetailService.getDetails": {
			String mon = r.s(1).substring(0, 7);
			return page(newest(state.ledger, l -> u != null && u.id == r.i(0) && l.userId == u.id && l.bankType == r.i(3)
					&& l.ctype == r.i(4) && l.createTime.startsWith(mon), l -> l.createTime), r.i(2));
		}
		// cashConvMService
		case "cashConvMService.getConvRate":
			return state.settings.convRate;
		case "cashConvMService.convCashToM": {
			if (u == null)
				return 120;
			if (!code(u.phone, "10", r.s(1)))
				return 100;
			double amount = r.d(0), m2 = round(amount * state.settings.convRate);
			if (!(amount > 0))
				return 1;
			if (u.cash < amount)
				return 108;
			change(u, 3, 302, -amount, "珍珠分换取M分");
			change(u, 2, 201, m2, "珍珠分换取M分");
			Conversion c = new Conversion();
			c.userId = u.id;
			c.c_time = now();
			c.convM = m2;
			c.wasteCash = amount;
			c.rate = state.settings.convRate;
			state.conversions.add(c);
			return 0;
		}
		case "cashConvMService.getPage":
			return page(newest(state.conversions, c -> u != null && c.userId == u.id && c.c_time.compareTo(r.s(0)) <= 0, c -> c.c_time), r.i(1));
		// depositService, depositTrackService
		case "depositService.preparedToDeposit": {
			if (u == null || !String.valueOf(u.id).equals(r.s(0)))
				return 120;
			if (u.frozen)
				return 122;
			if (!depositDay())
				return 207;
			double sold = soldThisMonth(u);
			if (sold >= state.settings.depositMonthCap)
				return 208;
			if (u.cash <= 0)
				return 203;
			// The app charges its fee on the part of this month's sales (currentCash) above maxLimit.
			return map("name", u.idName, "cardNo", u.bankCardNo, "currentDate", today(), "maxLimit",
					state.settings.depositFreeLimit, "currentCash", sold, "validateDate", LocalDate.now().plusDays(30).toString());
		}
		case "depositService.applyDeposit": return deposit(r);
		case "depositService.getPage":
			return page(newest(state.deposits, d -> u != null && d.userId == u.id && d.dateTime.compareTo(r.s(0)) <= 0, d -> d.dateTime), r.i(1));
		case "depositService.cancelDepost": {
			Deposit d = own(u, r.d(0));
			if (d == null)
				return 202;
			if (d.dealCode == 1)
				return 401;
			if (d.dealCode == 4)
				return 403;
			if (d.dealCode != 0)
				return 1;
			d.dealCode = 4;
			refund(d, 301, "售珍珠取消退回");
			return 0;
		}
		case "depositService.plead": {
			Deposit d = own(u, r.d(0));
			if (d == null)
				return 202;
			if (!"NORMAL".equals(d.pleadStatus) || now().compareTo(d.appleadStartTime) < 0)
				return 1;
			d.pleadStatus = "PLEADING";
			d.pleadTime = now();
			track(d.id, r.s(1), false);
			return 0;
		}
		case "depositService.closePlead": {
			Deposit d = own(u, r.d(0));
			if (d == null)
				return 202;
			if (!"PLEADING".equals(d.pleadStatus))
				return 1;
			d.pleadStatus = "CLOSED";
			return 0;
		}
		case "depositTrackService.appendDepositTrack": {
			Deposit d = own(u, Double.parseDouble(r.n("depositId")));
			if (d == null)
				return 202;
			if (!"PLEADING".equals(d.pleadStatus))
				return 1;
			track(d.id, r.n("content"), false);
			return 0;
		}
		case "depositTrackService.getPageByDepositId": {
			Deposit d = own(u, r.d(0));
			return page(state.tracks.stream().filter(t -> d != null && t.depositId == d.id && t.time.compareTo(r.s(1)) <= 0)
					.map(t -> map("content", t.content)).collect(Collectors.toList()), r.i(2));
		}
		// encashService
		case "encashService.openWFun":
			return u != null && state.settings.wFunOpen;
		case "encashService.getPage": {
			String group = group(r.s(1)), mon = r.s(2).substring(0, 7);
			return page(newest(state.encash, e -> u != null && e.userId == u.id && e.dateTime.startsWith(mon) && group.equals(group(status(e))), e -> e.dateTime)
					.stream().map(e -> {
						JsonObject o = GSON.toJsonTree(e).getAsJsonObject();
						o.addProperty("enCashStatus", status(e));
						return o;
					}).collect(Collectors.toList()), r.i(0));
		}
		case "encashService.drawReward": {
			if (u == null)
				return 120;
			Encash e = find(state.encash, x -> x.userId == u.id && x.id == (long) r.d(0));
			if (e == null)
				return 101;
			String st = group(status(e));
			if (st.equals("REPEAL"))
				return 109;
			if (st.equals("EXPIRE"))
				return 102;
			if (st.equals("DRAW"))
				return 106;
			if (!certified(u))
				return 401;
			if (e.rewardScore + e.convCash + e.convM <= 0)
				return 105;
			if (u.wscore < e.wCost)
				return 104;
			e.enCashStatus = "DRAW";
			e.applyTime = now();
			String memo = "订单" + e.orderId + "领取奖励";
			change(u, 1, 101, -e.wCost, memo);
			change(u, 0, 3, e.rewardScore, memo);
			change(u, 3, 303, e.convCash, memo);
			change(u, 2, 202, e.convM, memo);
			return true;
		}
		case "heartbeat.checkHeartbeat":
			return u == null ? 0 : 1;
		// friendService (IM)
		case "friendService.findByPhone": {
			User t = find(state.users, x -> !x.cancelled && x.phone.equals(r.s(0)));
			return t == null ? "" : "mu" + t.uuid;
		}
		case "friendService.addFriend": {
			User h = byImId(r.s(0)), f = byImId(r.s(1));
			if (h == null)
				return 1;
			if (f == null)
				return 901;
			if (h == f)
				return 1;
			if (h.friends.contains(f.id))
				return 900;
			h.friends.add(f.id);
			f.friends.add(h.id);
			return 0;
		}
		case "friendService.getFriendList": {
			User h = byImId(r.s(0));
			List<Object> list = new ArrayList<>();
			for (int fid : h == null ? new ArrayList<Integer>() : h.friends) {
				User f = find(state.users, x -> x.id == fid);
				list.add(map("friendId", f.uuid, "nickName", nickOf(f), "phoneNumber", f.phone, "icon", f.icon));
			}
			return list;
		}
		case "friendService.getProfile": {
			User t = byImId(r.s(0));
			return t == null ? null : map("userId", "mu" + t.uuid, "nick", nickOf(t), "icon", t.icon);
		}
		default:
			throw new UnsupportedOperationException(m);
		}
	}

	private Object login(Req r) {
		String id = r.n("phoneOrId"), dev = r.n("devId");
		User u = find(state.users, x -> id != null && (id.equals(x.phone) || id.equalsIgnoreCase(x.idCard)));
		if (u == null)
			return 120;
		// The app logs in again when its heartbeat stops; 0 tells it another device took over.
		if (r.s.ended && Objects.equals(r.s.userId, u.id)) {
			r.s.userId = null;
			r.s.ended = false;
			return 0;
		}
		if (u.cancelled)
			return 311;
		if (locked(u))
			return 112;
		if (!u.password.equals(r.n("password"))) {
			miss(u);
			return 121;
		}
		u.badCount = 0;
		String last = u.lastLoginDeviceId == null ? "" : u.lastLoginDeviceId;
		bind(r.s, u, dev);
		return map("userId", u.id, "phoneNumber", u.phone, "uuid", u.uuid, "lastLoginDeviceId", last, "userBank", bank(u));
	}

	/** Binds the session to the user; a login from another device ends the user's sessions there. */
	private void bind(Session s, User u, String dev) {
		for (Session o : sessions.values())
			if (o != s && Objects.equals(o.userId, u.id) && !Objects.equals(o.devId, dev))
				o.ended = true;
		s.userId = u.id;
		s.devId = dev;
		s.ended = false;
		u.lastLoginDeviceId = dev;
	}

	private Object certifyUser(Req r) {
		User u = r.u;
		JsonObject p = r.o(0);
		if (u == null || p.get("userId").getAsDouble() != u.id)
			return 120;
		if (!code(u.phone, "8", r.s(1)))
			return 100;
		String id = str(p.get("idCard")) == null ? "" : str(p.get("idCard")).toUpperCase(), name = str(p.get("idName"));
		if (certified(u) || find(state.users, x -> id.equals(x.idCard)) != null)
			return 404;
		LocalDate birth;
		try {
			birth = LocalDate.parse(id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (RuntimeException e) {
			return 1;
		}
		if (name == null || name.trim().isEmpty() || !id.matches("\\d{15}|\\d{17}[\\dX]"))
			return 1;
		if (birth.plusYears(18).isAfter(LocalDate.now()))
			return 406;
		u.cert = "NORMAL_BASIC_INFO";
		u.idCard = id;
		u.idName = name;
		u.birthday = birth.toString();
		u.certDate = now();
		return 0;
	}

	private Object reward(Req r) {
		User u = r.u;
		int type = r.i(1);
		if (u == null || u.id != r.i(0))
			return 104;
		String key;
		if (type == 11) {
			if (u.birthday == null)
				return 104;
			MonthDay day = MonthDay.from(LocalDate.parse(u.birthday)), now = MonthDay.now();
			if (now.isBefore(day))
				return 102;
			if (now.isAfter(day))
				return 103;
			key = "11:" + LocalDate.now().getYear();
		} else if (type == 21 || type == 31 || type == 41) {
			// Gift 21/31/41 needs level 2/3/4, once a month.
			if (u.level < type / 10)
				return 104;
			key = type + ":" + month();
		} else
			return 104;
		if (u.rewards.contains(key))
			return 101;
		u.rewards.add(key);
		change(u, 0, 5, type == 11 ? 100 : type / 10 * 50, "礼包奖励");
		return 100;
	}

	private Object deposit(Req r) {
		User u = r.u;
		if (u == null || u.id != r.i(0))
			return 120;
		if (u.frozen)
			return 122;
		if (!code(u.phone, "7", r.s(1)))
			return 100;
		double cash = r.o(2).get("cash").getAsDouble(), sold = soldThisMonth(u);
		if (cash < 2)
			return 310;
		if (!depositDay())
			return 207;
		if (sold + cash > state.settings.depositMonthCap)
			return 208;
		// The fee, paid in W points, is charged on the part above the month's free amount.
		double fee = round(Math.max(0, cash - Math.max(0, state.settings.depositFreeLimit - sold)) * state.settings.depositFeeRate);
		if (u.cash < cash || u.wscore < fee)
			return 203;
		Deposit d = new Deposit();
		d.id = state.deposits.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
		d.userId = u.id;
		d.cash = cash;
		d.wcost = fee;
		d.bankName = u.bankName;
		d.bankNum = u.bankCardNo;
		d.dateTime = now();
		d.appleadStartTime = rel("+1");
		state.deposits.add(d);
		change(u, 3, 300, -cash, "售珍珠");
		change(u, 1, 104, -fee, "售珍珠手续费");
		return 0;
	}

	// ---- helpers ----

	private void change(User u, int bankType, int ctype, double offset, String memo) {
		if (offset == 0)
			return;
		Ledger l = new Ledger();
		l.userId = u.id;
		l.bankType = l.ftype = bankType;
		l.ctype = ctype;
		l.offset = offset;
		l.meno = memo;
		l.createTime = now();
		if (bankType == 0)
			u.score = round((l.orginalValue = u.score) + offset);
		else if (bankType == 1)
			u.wscore = round((l.orginalValue = u.wscore) + offset);
		else if (bankType == 2)
			u.mscore = round((l.orginalValue = u.mscore) + offset);
		else
			u.cash = round((l.orginalValue = u.cash) + offset);
		state.ledger.add(l);
	}

	private void refund(Deposit d, int ctype, String memo) {
		User u = find(state.users, x -> x.id == d.userId);
		change(u, 3, ctype, d.cash, memo);
		change(u, 1, 105, d.wcost, memo);
	}

	private void track(long depositId, String content, boolean staff) {
		Track t = new Track();
		t.depositId = depositId;
		t.content = content;
		t.staff = staff;
		t.time = now();
		state.tracks.add(t);
	}

	private Deposit own(User u, double id) {
		return u == null ? null : find(state.deposits, d -> d.userId == u.id && d.id == (long) id);
	}

	private double soldThisMonth(User u) {
		return state.deposits.stream().filter(d -> d.userId == u.id && d.dateTime.startsWith(month()) && d.dealCode != 2 && d.dealCode != 4)
				.mapToDouble(d -> d.cash).sum();
	}

	private boolean depositDay() {
		return state.settings.depositWeekdays.contains(LocalDate.now().getDayOfWeek().getValue());
	}

	private boolean code(String phone, String type, String given) {
		Sms c = sms.get(phone + "/" + type);
		return c != null && c.code.equals(given) && System.currentTimeMillis() - c.at < SMS_VALID_MS;
	}

	private User byImId(String id) {
		String uuid = id != null && id.startsWith("mu") ? id.substring(2) : id;
		return find(state.users, x -> !x.cancelled && x.uuid.equals(uuid));
	}

	private static String nickOf(User u) {
		return u.nick == null || u.nick.isEmpty() ? u.phone : u.nick;
	}

	private static boolean locked(User u) {
		return today().equals(u.badDay) && u.badCount >= MAX_BAD_PASSWORDS;
	}

	private static void miss(User u) {
		if (!today().equals(u.badDay)) {
			u.badDay = today();
			u.badCount = 0;
		}
		u.badCount++;
	}

	private static boolean certified(User u) {
		return u.cert != null && u.cert.startsWith("NORMAL");
	}

	private static boolean pwdOk(String p) {
		return p != null && p.matches("\\S{6,20}");
	}

	private static boolean luhn(String card) {
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int d = card.charAt(card.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	private static int longestSignInRun(User u) {
		int run = 0, best = 0;
		LocalDate t = LocalDate.now();
		for (int d = 1; d <= t.getDayOfMonth(); d++) {
			run = u.signIns.contains(t.withDayOfMonth(d).toString()) ? run + 1 : 0;
			best = Math.max(best, run);
		}
		return best;
	}

	/** The order's status, an unclaimed one past its validity date counting as EXPIRE. */
	private static String status(Encash e) {
		boolean open = "UN_ENCASH".equals(e.enCashStatus) || "ENCASH".equals(e.enCashStatus);
		return open && e.validityDate != null && e.validityDate.compareTo(now()) < 0 ? "EXPIRE" : e.enCashStatus;
	}

	private static String group(String status) {
		return "ENCASH".equals(status) ? "UN_ENCASH" : "MERIT".equals(status) ? "DRAW" : String.valueOf(status);
	}

	private static Map<String, Object> bank(User u) {
		return map("score", u.score, "wscore", u.wscore, "mscore", u.mscore, "cash", u.cash, "mature", u.mature);
	}

	private static Map<String, Object> page(List<?> all, int page) {
		int n = all.size(), cur = Math.max(page, 1), from = Math.min((cur - 1) * PAGE_SIZE, n);
		return map("totalPage", (n + PAGE_SIZE - 1) / PAGE_SIZE, "currentPage", cur, "pageData", new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, n))));
	}

	private static <T> List<T> newest(List<T> list, Predicate<T> f, Function<T, String> time) {
		return list.stream().filter(f).sorted(Comparator.comparing(time).reversed()).collect(Collectors.toList());
	}

	private static <T> T find(List<T> list, Predicate<T> f) {
		return list.stream().filter(f).findFirst().orElse(null);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String str(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String now() {
		return LocalDateTime.now().format(TS);
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String month() {
		return today().substring(0, 7);
	}

	/** Seed times may be given as days from now ("-3", "+30"). */
	static String rel(String v) {
		return v != null && v.matches("[+-]\\d+") ? LocalDateTime.now().plusDays(Long.parseLong(v)).format(TS) : v;
	}

	private static Path seedDir() {
		List<Path> starts = new ArrayList<>();
		starts.add(Paths.get("").toAbsolutePath());
		try {
			starts.add(Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception e) {
			// only the working directory is searched
		}
		for (Path s : starts)
			for (Path d = s; d != null; d = d.getParent())
				if (Files.isRegularFile(d.resolve("stubs/backend/seed.json")))
					return d.resolve("stubs/backend");
		throw new IllegalStateException("stubs/backend/seed.json not found");
	}
}
