/*
 * Stand-in for the clinic's backend web service (the app's fixed hosts app.clinic.example, api.clinic.example,
 * app.patientapp.example, app.patientclient.example, app.service.example, app.ordersite.example and the pic.*
 * avatar hosts). The app reaches it through the clinic.server setting of HttpController.
 */
package com.gu.backendstub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The backend stand-in: one JDK HTTP server on 127.0.0.1 answering the app's paths from
 * accounts, sessions, SMS codes, contacts, doctors, orders, balances, profiles and avatars kept in memory,
 * seeded from seed.json beside this class.
 */
public class BackendServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final int PAGE_SIZE = 10;
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	/** An account: a patient (status 1) or a doctor (2, 3; the uid is the doctor's id). */
	static class User {
		long uid;
		String account, password, nickname;
		int status = 1;
		BigDecimal balance = BigDecimal.ZERO;
		JsonObject person = new JsonObject();
		List<JsonObject> contacts = new ArrayList<>();
		long contactsStamp = System.currentTimeMillis();
		List<JsonObject> orders = new ArrayList<>(), finance = new ArrayList<>(), recharges = new ArrayList<>();
	}

	/** The contents of seed.json. */
	static class Seed {
		JsonArray hospitals, subjects;
		List<JsonObject> doctors;
		/** The 康护帮 channels' push log: channelId, channelName, top_title, rcvtime, content_title, ... */
		List<JsonObject> kanghubang;
		List<User> users;
	}

	/** One request: decoded path, query and form fields, the uploaded file part, the session. */
	static class Req {
		HttpExchange ex;
		String path, sid;
		Map<String, String> params = new HashMap<>();
		byte[] file;
		User user;
	}

	private final HttpServer http;
	private final Seed data;
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> resetChecked = new HashSet<>();
	private final Map<Long, byte[]> avatars = new HashMap<>();
	private final Random random = new Random();
	private byte[] lastOrderPicture;
	private String minVersion = "1.0", latestVersion = "1.0";
	/** Doctors per page of the list and search answers; tests lower it to see paging with the small seed. */
	public int doctorPageSize = PAGE_SIZE;
	/** Bodies that tests make a path answer as they are (status 200) in place of its answer: an error page, an empty reply. */
	public final Map<String, String> fixedReplies = new ConcurrentHashMap<>();
	private int serial = 1000;

	private BackendServer(int port) throws IOException {
		byte[] seed = BackendServer.class.getResourceAsStream("seed.json").readAllBytes();
		data = GSON.fromJson(new String(seed, UTF_8), Seed.class);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to tel, or null. */
	public synchronized String lastSmsCode(String tel) {
		return smsCodes.get(tel);
	}

	/** The picture sent with the last order submitted, or null when it had none. */
	public synchronized byte[] lastOrderPicture() {
		return lastOrderPicture;
	}

	public synchronized void setVersions(String min, String latest) {
		minVersion = min;
		latestVersion = latest;
	}

	/** The clinic's side of an order, which no app call reaches: sets the status of the account's order at index (newest first). */
	public synchronized void setOrderStatus(String account, int index, String status) {
		findUser(account).orders.get(index).addProperty("status", status);
	}

	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("backend stand-in at http://127.0.0.1:" + server.port());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		try {
			Req r = parse(ex);
			Object answer = fixedReplies.containsKey(r.path) ? fixedReplies.get(r.path).getBytes(UTF_8) : route(r);
			if (answer == null) {
				code = 404;
				answer = status(false, "没有这个接口");
			}
			body = answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? (r.path.endsWith(".jpg")
					? "image/jpeg" : "application/octet-stream") : "application/json;charset=UTF-8");
		} catch (RuntimeException e) {
			code = 400;
			body = GSON.toJson(status(false, "请求错误: " + e)).getBytes(UTF_8);
		}
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.ex = ex;
		URI uri = ex.getRequestURI();
		r.path = URLDecoder.decode(utf8(uri.getRawPath()).replace("+", "%2B"), UTF_8);
		form(r, uri.getRawQuery() == null ? null : utf8(uri.getRawQuery()));
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
		} else {
			form(r, new String(body, UTF_8));
		}
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				if (cookie.trim().startsWith("sid=")) {
					r.sid = cookie.trim().substring(4);
				}
			}
		}
		r.user = r.sid == null ? null : sessions.get(r.sid);
		return r;
	}

	/** Request lines arrive as ISO-8859-1 characters; raw UTF-8 bytes in them are turned back into text. */
	private static String utf8(String raw) {
		return new String(raw.getBytes(ISO_8859_1), UTF_8);
	}

	private static void form(Req r, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
			if (!name.find()) {
				continue;
			}
			String value = part.substring(split + 4);
			value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
			if (part.substring(0, split).contains("filename=")) {
				r.file = value.getBytes(ISO_8859_1);
			} else {
				r.params.put(name.group(1), utf8(value));
			}
		}
	}

	private Object route(Req r) throws IOException {
		String p = r.path;
		User u = r.user;
		if (p.equals("/logon")) {
			User found = findUser(r.params.get("account"));
			return found != null && found.password.equals(r.params.get("password")) ? signIn(r, found)
					: status(false, "密码错误");
		} else if (p.equals("/check")) {
			String x = r.params.get("account");
			boolean taken = data.users.stream().anyMatch(v -> v.account.equals(x) || v.nickname.equals(x));
			return status(!taken, taken ? "该账号已注册" : null);
		} else if (p.startsWith("/sendsmsverifycode/")) {
			return sendSms(tail(p));
		} else if (p.equals("/signup")) {
			return signup(r);
		} else if (p.equals("/resetpw/check")) {
			String account = r.params.get("account");
			if (findUser(account) == null) {
				return status(false, "该手机号未注册");
			}
			boolean ok = smsCodes.containsKey(account) && smsCodes.get(account).equals(r.params.get("verifyCode"));
			if (ok) {
				resetChecked.add(account);
			}
			return status(ok, ok ? null : "验证码错误");
		} else if (p.equals("/resetpw/save") && r.ex.getRequestMethod().equals("POST")) { // a form post
			String account = r.params.get("account"), password = r.params.get("password");
			if (password == null || password.isEmpty() || !resetChecked.remove(account)) {
				return status(false, "请先验证手机号");
			}
			findUser(account).password = password;
			return status(true, null);
		} else if (p.equals("/patient/version/android")) {
			JsonObject o = new JsonObject();
			o.addProperty("minVersion", minVersion);
			o.addProperty("lastestVersion", latestVersion);
			return o;
		} else if (p.equals("/patient/download/android")) {
			byte[] apk = new byte[64 * 1024];
			byte[] head = ("PK patient client " + latestVersion + " (backend stand-in)").getBytes(UTF_8);
			System.arraycopy(head, 0, apk, 0, head.length);
			return apk;
		} else if (p.startsWith("/sns/expert/list/")) {
			String[] s = p.substring("/sns/expert/list/".length()).replaceFirst("^/", "").split("/");
			JsonObject o = doctorPage(r, d -> ("0".equals(s[0]) || str(d, "hospitalId").equals(s[0]))
					&& ("0".equals(s[1]) || str(d, "subjectId").equals(s[1])));
			if ("true".equals(s[2])) {
				o.add("hospital", data.hospitals);
				o.add("subject", data.subjects);
			}
			return o;
		} else if (p.startsWith("/sns/expert/search/")) {
			String name = tail(p);
			return doctorPage(r, d -> str(d, "displayName").contains(name) || str(d, "diseasestext").contains(name));
		} else if (p.startsWith("/sns/expert/edit/")) {
			JsonObject d = findDoctor(tail(p));
			if (d == null) {
				JsonObject o = status(false, null);
				o.add("message", JsonNull.INSTANCE);
				return o;
			}
			return doctorJson(d);
		} else if (p.startsWith("/my/profile/resume/")) {
			JsonObject d = findDoctor(tail(p));
			if (d == null) {
				return status(false, "医生不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("nickname", str(d, "displayName"));
			for (String key : new String[] { "resume", "diseasestext", "team" }) {
				o.add(key, d.get(key));
			}
			return o;
		} else if (p.startsWith("/expert/outoftime/list/")) {
			JsonObject d = findDoctor(tail(p));
			return d == null ? status(false, "医生不存在") : d.get("plans");
		} else if (p.matches("/u/\\d+/\\d+/avatar\\.jpg")) {
			long id = Long.parseLong(p.split("/")[3]);
			return avatars.containsKey(id) ? avatars.get(id) : plainJpeg(id);
		} else if (p.matches("/kanghubang/pic/\\d+\\.jpg")) {
			return plainJpeg(Long.parseLong(tail(p).replace(".jpg", "")));
		} else if (u == null) {
			return p.equals("/logout") ? status(true, null) : status(false, "请先登录");
		}
		switch (p) {
		case "/logout":
			sessions.remove(r.sid);
			return status(true, null);
		case "/my/nickname":
			return status(true, u.nickname);
		case "/my/refreshFlag":
			return status(true, String.valueOf(u.contactsStamp));
		case "/my/firends/special":
			return list(u.contacts, 1, u.contacts.size());
		case "/my/finance/balance":
			return status(true, u.balance.toPlainString());
		case "/my/finance/balance/detail":
			return list(u.finance, pageIndex(r), PAGE_SIZE);
		case "/app/ask/patient/orders/":
			return list(u.orders, 1, u.orders.size());
		case "/my/person":
			return u.person;
		case "/my/profile/update/name":
			u.nickname = r.params.get("name");
			return status(u.nickname != null, u.nickname != null ? null : "昵称不能为空");
		case "/my/profile/update/avatar":
			if (r.file == null) {
				return status(false, "没有图片");
			}
			avatars.put(u.uid, r.file);
			return status(true, null);
		case "/my/profile/update/resume":
			JsonObject me = findDoctor(String.valueOf(u.uid));
			if (me == null) {
				return status(false, "只有医生可以编辑简介");
			}
			me.addProperty("resume", r.params.get("resume"));
			me.addProperty("diseasestext", r.params.get("diseasestext"));
			return status(true, null);
		case "/app/ask/my/remark/save":
			return updateContact(u, r.params.get("personId"), c -> {
				String remarkName = r.params.get("remarkName");
				c.addProperty("remarkName", remarkName);
				c.addProperty("remark", r.params.get("remark"));
				c.addProperty("phone", r.params.get("phone"));
				if (remarkName != null && !remarkName.isEmpty()) {
					c.addProperty("displayName", remarkName);
				}
			});
		case "/ask/ordersubmit":
			return submitOrder(r, "ASK", "askConfig");
		case "/app/rd/ordersubmit":
			return submitOrder(r, "RD", "diagnosisConfig");
		case "/app/tc/ordersubmit":
			return submitOrder(r, "TC", "teleConsultationConfig");
		case "/alipay/alipayOrder":
			return recharge(u, new BigDecimal(r.params.get("amount")), r.params.get("orderno"));
		default:
			if (p.matches("/my/profile/update/(gender|birthday|bodyType_height|bodyType_weight)")) {
				String field = tail(p), value = r.params.get(field);
				if (value == null) {
					return status(false, "没有填写内容");
				}
				u.person.addProperty(field, value);
				return status(true, null);
			} else if (p.matches("/app/ask/my/label/(update|update_new)/person/SPECIAL/[^/]+")) {
				return updateContact(u, tail(p), c -> c.addProperty("labels", r.params.get("labels")));
			} else if (p.startsWith("/app/ask/my/label/remark/")) {
				JsonObject c = findContact(u, tail(p));
				if (c == null) {
					return status(false, "联系人不存在");
				}
				JsonObject o = status(true, null);
				for (String key : new String[] { "remarkName", "remark", "phone" }) {
					o.addProperty(key, str(c, key));
				}
				return o;
			} else if (p.startsWith("/kanghubang/pushLog/")) {
				List<JsonObject> log = data.kanghubang.stream().filter(m -> str(m, "channelId").equals(tail(p)))
						.sorted(Comparator.comparing(m -> -Long.parseLong(str(m, "rcvtime")))).collect(Collectors.toList());
				return list(log, 1, log.size());
			}
			return null;
		}
	}

	private JsonObject signIn(Req r, User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u);
		for (String cookie : new String[] { "sid=" + sid, "uid=" + u.uid, "status=" + u.status }) {
			r.ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
		}
		return status(true, null);
	}

	private JsonObject sendSms(String tel) {
		if (!tel.matches("1\\d{10}")) {
			return status(false, "手机号格式错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(tel, code);
		System.out.println("[backend stand-in] SMS code for " + tel + ": " + code);
		return status(true, null);
	}

	private JsonObject signup(Req r) {
		String account = r.params.get("account"), code = smsCodes.get(account);
		if (findUser(account) != null) {
			return status(false, "该手机号已注册");
		} else if (code == null || !code.equals(r.params.get("verifyCode"))) {
			return status(false, "验证码错误");
		}
		User u = new User();
		u.uid = data.users.stream().mapToLong(v -> v.uid).max().getAsLong() + 1;
		u.account = account;
		u.password = r.params.get("password");
		u.nickname = r.params.get("nickName");
		data.users.add(u);
		if (r.file != null) {
			avatars.put(u.uid, r.file);
		}
		return signIn(r, u);
	}

	/** Finds the service config among all doctors' configs of that kind, stores the order and pays it if it can. */
	private JsonObject submitOrder(Req r, String kind, String configKey) {
		lastOrderPicture = r.file;
		for (JsonObject d : data.doctors) {
			for (JsonElement e : d.getAsJsonArray(configKey)) {
				JsonObject c = e.getAsJsonObject();
				if (str(c, "id").equals(r.params.get("config")) && (!c.has("isShow") || c.get("isShow").getAsBoolean())) {
					return buy(r.user, d, c, kind);
				}
			}
		}
		return status(false, "该服务未开通");
	}

	private JsonObject buy(User u, JsonObject doctor, JsonObject config, String kind) {
		boolean longTerm = "L".equals(str(config, "serviceType"));
		BigDecimal price = config.get(kind.equals("RD") ? "rd_amount" : "amount").getAsBigDecimal();
		long now = System.currentTimeMillis();
		JsonObject order = new JsonObject();
		order.addProperty("orderno", orderNo(kind));
		order.addProperty("created", time(now));
		order.addProperty("endTime", longTerm ? time(now + config.get("times").getAsLong() * 3600000L) : null);
		order.addProperty("realName", str(doctor, "displayName"));
		order.addProperty("status", "A");
		order.addProperty("commodityName", kind.equals("TC") ? "电话咨询" : kind.equals("RD") ? "视频咨询"
				: longTerm ? "私人医生" : "单次咨询");
		u.orders.add(0, order);
		if (u.balance.compareTo(price) < 0) {
			JsonObject o = new JsonObject(), list = new JsonObject(), hospital = new JsonObject();
			list.addProperty("orderno", str(order, "orderno"));
			hospital.addProperty("rmb", u.balance.toPlainString());
			o.add("list", list);
			o.add("hospital", hospital);
			o.addProperty("subject", price.subtract(u.balance).toPlainString());
			return o;
		}
		u.balance = u.balance.subtract(price);
		order.addProperty("status", "B");
		JsonObject paid = new JsonObject();
		paid.addProperty("orderno", str(order, "orderno"));
		paid.addProperty("summary", str(order, "commodityName") + " " + str(doctor, "displayName"));
		paid.addProperty("created", time(now));
		paid.addProperty("amount", price.toPlainString());
		paid.addProperty("income", false);
		u.finance.add(0, paid);
		if (u.contacts.stream().noneMatch(c -> str(c, "id").equals(str(doctor, "id")))) {
			JsonObject contact = new JsonObject();
			contact.addProperty("id", str(doctor, "id"));
			contact.addProperty("displayName", str(doctor, "displayName"));
			u.contacts.add(contact);
			touchContacts(u);
		}
		return status(true, null);
	}

	/** A pending recharge order (the payment never completes); for an unpaid order when orderno is given. */
	private JsonObject recharge(User u, BigDecimal amount, String orderno) {
		JsonObject order = orderno == null ? null
				: u.orders.stream().filter(o -> str(o, "orderno").equals(orderno)).findFirst().orElse(null);
		if (amount.signum() <= 0 || orderno != null && (order == null || !"A".equals(str(order, "status")))) {
			return status(false, "无法充值");
		}
		String no = orderNo("ALPR"), name = order == null ? "余额充值" : str(order, "commodityName");
		JsonObject pending = new JsonObject();
		pending.addProperty("orderno", no);
		pending.addProperty("amount", amount.toPlainString());
		pending.addProperty("forOrder", orderno);
		u.recharges.add(pending);
		JsonObject o = new JsonObject();
		o.addProperty("list", no);
		o.addProperty("hospital", "out_trade_no=\"" + no + "\"&subject=\"" + name + "\"&total_fee=\""
				+ amount.toPlainString() + "\"");
		o.addProperty("subject", name);
		return o;
	}

	private JsonObject updateContact(User u, String id, java.util.function.Consumer<JsonObject> change) {
		JsonObject c = findContact(u, id);
		if (c == null) {
			return status(false, "联系人不存在");
		}
		change.accept(c);
		touchContacts(u);
		return status(true, null);
	}

	private static JsonObject findContact(User u, String id) {
		return u.contacts.stream().filter(c -> str(c, "id").equals(id)).findFirst().orElse(null);
	}

	private static void touchContacts(User u) {
		u.contactsStamp = Math.max(System.currentTimeMillis(), u.contactsStamp + 1);
	}

	private JsonObject doctorPage(Req r, Predicate<JsonObject> filter) {
		return list(data.doctors.stream().filter(filter).map(this::doctorJson).collect(Collectors.toList()),
				pageIndex(r), doctorPageSize);
	}

	/** A doctor as the app reads it: the stored fields plus hospital and subject names, without the visit plan. */
	private JsonObject doctorJson(JsonObject d) {
		JsonObject o = d.deepCopy();
		o.remove("plans");
		o.addProperty("lastFirstInstitutionName", nameOf(data.hospitals, str(d, "hospitalId")));
		o.addProperty("lastSecondInstitutionName", nameOf(data.subjects, str(d, "subjectId")));
		return o;
	}

	private static String nameOf(JsonArray groups, String id) {
		for (JsonElement e : groups) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return str(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	private static JsonObject list(List<JsonObject> all, int page, int size) {
		JsonObject o = status(true, null);
		JsonArray list = new JsonArray();
		all.stream().skip((long) (page - 1) * size).limit(size).forEach(list::add);
		o.add("list", list);
		return o;
	}

	private static int pageIndex(Req r) {
		return Integer.parseInt(r.params.getOrDefault("pageIndex", "1"));
	}

	private User findUser(String account) {
		return data.users.stream().filter(v -> v.account.equals(account)).findFirst().orElse(null);
	}

	private JsonObject findDoctor(String id) {
		return data.doctors.stream().filter(d -> str(d, "id").equals(id)).findFirst().orElse(null);
	}

	private String orderNo(String kind) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-" + kind + "-" + (++serial);
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private static String tail(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject status(boolean ok, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", ok);
		if (message != null) {
			o.addProperty("message", message);
		}
		return o;
	}

	/** A plain one-colour JPEG, its colour taken from the user id. */
	private static byte[] plainJpeg(long id) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id % 12) / 12f, 0.45f, 0.85f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
