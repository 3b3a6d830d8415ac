// Stands in for the dealer backend, which can't be had here: a small working server on
// com.sun.net.httpserver that holds its state in memory, loaded from seed.json beside it, and
// computes every answer from the request and that state. The host of a request is ignored; the
// path decides. Answers are {"status":"success", ...} or {"status":"fail","msg":...}.
package com.dalritor.dealer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Server {
	private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	private HttpServer http;
	private JSONObject db;
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
	private final Random random = new Random();
	private int nextId = 9000;

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static Server start(int port) {
		Server s = new Server();
		try {
			s.reset();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::handle);
			s.http.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return s;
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

	/** Reloads the seed: every change made by requests is dropped, sessions end. */
	public synchronized void reset() throws Exception {
		InputStream in = Server.class.getResourceAsStream("seed.json");
		db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		sessions.clear();
		captchas.clear();
		steps.clear();
		long now = System.currentTimeMillis();
		for (String list : new String[] { "personal_cars", "dealer_cars", "collected_cars" }) {
			for (JSONObject c : rows(list)) {
				c.put("pub", now - c.optLong("days_ago") * DAY);
				c.put("source", list.equals("dealer_cars") ? "dealer" : "personal");
				if (c.has("sold_days_ago")) c.put("sold", now - c.getLong("sold_days_ago") * DAY);
			}
		}
		for (JSONObject p : rows("promotions")) {
			p.put("begin", now - p.getLong("hours_ago") * HOUR);
			p.put("end", p.getLong("begin") + p.getLong("last_days") * DAY);
			if (p.has("sold_hours_ago")) p.put("sold", now - p.getLong("sold_hours_ago") * HOUR);
			for (JSONObject c : list(p.getJSONArray("customers")))
				c.put("time", now - c.getLong("minutes_ago") * 60000L);
		}
	}

	/** The live state (seed plus changes), for tests that need to look or set up. */
	public synchronized JSONObject db() {
		return db;
	}

	/** The captcha last issued to a phone (what the SMS would carry), or null. */
	public synchronized String captcha(String phone) {
		return captchas.get(phone);
	}

	/** The steps posted to access-operation/add, oldest first. */
	public synchronized List<Map<String, String>> steps() {
		return new ArrayList<Map<String, String>>(steps);
	}

	// ---------------------------------------------------------------- plumbing

	static class Req {
		String path;
		Map<String, String> p = new HashMap<String, String>();
		byte[] file;
		String fileName;
		boolean login;

		String get(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? "" : v.trim();
		}
	}

	private void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			form(r, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) multipart(r, body, type);
			else if (body.length > 0) form(r, new String(body, StandardCharsets.UTF_8));
			JSONObject out;
			synchronized (this) {
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				if (cookie != null) {
					for (String c : cookie.split(";\\s*")) {
						if (c.startsWith("sessionid=") && sessions.contains(c.substring(10))) r.login = true;
					}
				}
				if (r.path.startsWith("/img/") || r.path.startsWith("/upload/")) {
					byte[] b = r.path.startsWith("/img/") ? PNG : uploads.get(r.path);
					send(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
					return;
				}
				expirePromotions();
				out = route(r, ex);
			}
			send(ex, out == null ? 404 : 200, "application/json; charset=utf-8",
					(out == null ? fail("没有这个接口") : out).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", fail("服务器错误").toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static void form(Req r, String s) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			r.p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(Req r, byte[] body, String type) {
		byte[] sep = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				r.file = data;
				r.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
			} else {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("status", "fail").put("msg", msg);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private List<JSONObject> rows(String key) throws JSONException {
		return list(db.getJSONArray(key));
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private JSONObject find(String list, String key, String value) throws JSONException {
		for (JSONObject o : rows(list)) if (o.optString(key).equals(value)) return o;
		return null;
	}

	private String abs(String u) {
		return u == null || u.isEmpty() || u.startsWith("http") ? u : url() + "/" + u;
	}

	private static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	private static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return dflt;
		}
	}

	private static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** "a-b" as {a, b}; a single number x as {0, x}; empty or malformed as null. */
	private static double[] range(String s) {
		if (s.isEmpty()) return null;
		String[] ab = s.split("-");
		if (ab.length == 1) return new double[] { 0, num(ab[0], Double.MAX_VALUE) };
		return new double[] { num(ab[0], 0), num(ab[1], Double.MAX_VALUE) };
	}

	private static String city(String c) {
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	/** One page of rows under key, with totalRows, as the list adapters read it (page from 1). */
	private static JSONObject page(List<JSONObject> all, Req r, String key) throws JSONException {
		int step = (int) num(r.get("step"), 10), page = Math.max(1, (int) num(r.get("page"), 1));
		if (step <= 0) step = 10;
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * step; i < all.size() && i < page * step; i++) a.put(all.get(i));
		return ok().put(key, a).put("totalRows", all.size()).put("page", page).put("step", step);
	}

	// ---------------------------------------------------------------- routes

	private JSONObject route(Req r, HttpExchange ex) throws Exception {
		String path = r.path.endsWith("/") ? r.path : r.path + "/";
		boolean open = !path.startsWith("/mobile/dealer/") || path.matches(
				"/mobile/dealer/(login|logout|get-mobile-captcha|valid-captcha)/");
		if (path.startsWith("/mobile/sell/car/")) open = false;
		if (!open && !r.login) {
			return fail("请先登录").put("code", "not_login");
		}
		switch (path) {
		case "/mobile/dealer/login/": return login(r, ex);
		case "/mobile/dealer/logout/": return logout(ex);
		case "/mobile/dealer/get-mobile-captcha/": return getCaptcha(r);
		case "/mobile/dealer/valid-captcha/": return validCaptcha(r);
		case "/mobile/account/reset-password/": return resetPassword(r);
		case "/mobile/dealer/modify-password/": return modifyPassword(r);
		case "/mobile/dealer/get-dealer-info/": return dealerInfo();
		case "/mobile/dealer/get-car-source-data/": return carCounts();
		case "/mobile/meta-data/": return ok().put("meta_data", db.getJSONArray("meta_data"));
		case "/mobile/category/brand-data/": return categoryData("brands");
		case "/mobile/category/model-data/": return categoryData("models");
		case "/mobile/category/hot-brand/": return categoryData("hot");
		case "/mobile/city-data/": return ok().put("data", db.getJSONArray("cities"));
		case "/mobile/api/detail-model-query/": return modelDetails(r);
		case "/mobile/buy/car/search/": return searchCars(r);
		case "/mobile/buy/car/detail/": return carDetail(r);
		case "/mobile/dealer/dealer-sale-car-list/": return dealerCars(r, "sale");
		case "/mobile/dealer/dealer-promote-car-list/": return dealerCars(r, "promo");
		case "/mobile/dealer/dealer-sold-car-list/": return dealerCars(r, "sold");
		case "/mobile/dealer/collect-unchecked-list/": return collected(r, Boolean.FALSE);
		case "/mobile/dealer/collect-checked-list/": return collected(r, Boolean.TRUE);
		case "/mobile/dealer/collect-car-list/": return collected(r, null);
		case "/mobile/dealer/collect-car-detail/": return collectedDetail(r);
		case "/mobile/dealer/add-wanted-car/": return addWanted(r);
		case "/mobile/dealer/set-car-sold/": return setSold(r);
		case "/mobile/dealer/set-promo-car-sold/": return setPromoSold(r);
		case "/mobile/dealer/set-car-promote/": return promote(r);
		case "/mobile/dealer/add-own-car/": return addOwnCar(r);
		case "/mobile/sell-car/img/upload/": return upload(r, false);
		case "/mobile/dealer/avatar/upload/": return upload(r, true);
		case "/mobile/sell/car/get-promo-car-list/": return promotions(r);
		case "/mobile/sell/car/promo-car-contact-and-phone/": return customers(r);
		case "/mobile/dealer/get-eval-data/": return evaluate(r);
		case "/mobile/violation-query/": return violations(r);
		case "/mobile/insurance-query/": return insurance(r);
		case "/mobile/access-standard/": return standard(r);
		case "/mobile/api/access-operation/add/": return step(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- account

	private JSONObject account() throws JSONException {
		return db.getJSONObject("account");
	}

	private JSONObject login(Req r, HttpExchange ex) throws JSONException {
		JSONObject a = account();
		if (!r.get("account").equals(a.getString("phone")) || !r.get("password").equals(a.getString("password"))) {
			return fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString();
		sessions.add(token);
		ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + token + "; Path=/");
		return ok().put("user_id", a.getString("user_id"));
	}

	private JSONObject logout(HttpExchange ex) throws JSONException {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";\\s*")) if (c.startsWith("sessionid=")) sessions.remove(c.substring(10));
		}
		return ok();
	}

	private JSONObject getCaptcha(Req r) throws JSONException {
		String phone = r.get("phone");
		if (!phone.equals(account().getString("phone"))) return fail("该手机号未注册");
		String code = String.valueOf(100000 + random.nextInt(900000));
		captchas.put(phone, code);
		System.out.println("[dealer server] SMS to " + phone + ": 验证码 " + code);
		return ok();
	}

	private JSONObject validCaptcha(Req r) throws JSONException {
		String code = captchas.get(r.get("phone"));
		return code != null && code.equals(r.get("captcha")) ? ok() : fail("验证码错误");
	}

	private JSONObject resetPassword(Req r) throws JSONException {
		String code = captchas.get(r.get("phone"));
		if (code == null || !code.equals(r.get("captcha"))) return fail("验证码错误");
		String p1 = r.get("new_password1");
		if (p1.isEmpty() || !p1.equals(r.get("new_password2"))) return fail("两次输入的密码不一致");
		account().put("password", p1);
		captchas.remove(r.get("phone"));
		return ok();
	}

	private JSONObject modifyPassword(Req r) throws JSONException {
		if (!r.get("old_password").equals(account().getString("password"))) return fail("原密码错误");
		String p1 = r.get("new_password1");
		if (p1.isEmpty() || !p1.equals(r.get("new_password2"))) return fail("两次输入的密码不一致");
		account().put("password", p1);
		return ok();
	}

	private JSONObject dealerInfo() throws JSONException {
		JSONObject a = account();
		return ok().put("user_id", a.getString("user_id")).put("company", a.getString("company"))
				.put("contact", a.getString("contact")).put("username", a.getString("username"))
				.put("phone", a.getString("phone")).put("avatar", abs(a.getString("avatar")));
	}

	private JSONObject carCounts() throws JSONException {
		int unchecked = 0, forSale = 0, fresh = 0;
		for (JSONObject c : rows("collected_cars")) if (!c.getBoolean("checked")) unchecked++;
		for (JSONObject c : rows("dealer_cars")) if (!c.getString("state").equals("sold")) forSale++;
		String today = fmt(System.currentTimeMillis(), "yyyy-MM-dd");
		for (JSONObject c : rows("personal_cars")) if (fmt(c.getLong("pub"), "yyyy-MM-dd").equals(today)) fresh++;
		return ok().put("sell_car_count", unchecked).put("store_car_count", forSale).put("new_car_count", fresh);
	}

	// ---------------------------------------------------------------- categories

	private JSONObject categoryData(String which) throws JSONException {
		JSONArray a = new JSONArray();
		if (which.equals("models")) {
			for (JSONObject m : rows("models")) {
				a.put(new JSONObject(m.toString()).put("logo_img", abs("img/model_" + m.getString("slug") + ".png"))
						.put("thumbnail", abs("img/model_" + m.getString("slug") + "_s.png")));
			}
		} else {
			for (JSONObject b : rows("brands")) {
				if (which.equals("hot") && !b.getBoolean("hot")) continue;
				a.put(new JSONObject().put("name", b.getString("name")).put("slug", b.getString("slug"))
						.put("first_letter", b.getString("first_letter")).put("logo_img", abs(b.getString("logo_img"))));
			}
		}
		return ok().put("data", a);
	}

	private JSONObject modelDetails(Req r) throws JSONException {
		String model = r.get("model");
		if (find("models", "slug", model) == null) return fail("没有这个车型");
		JSONArray a = new JSONArray();
		for (JSONObject d : rows("model_details")) {
			if (!d.getString("model").equals(model)) continue;
			a.put(new JSONObject().put("slug", d.getString("slug")).put("name", d.getString("name"))
					.put("min_year", d.getInt("min_year")).put("max_year", d.getInt("max_year")).put("price", d.getDouble("price")));
		}
		return ok().put("detail_models", a);
	}

	// ---------------------------------------------------------------- cars

	/** The list row of a personal or dealer car: every member the list screens read. */
	private JSONObject carRow(JSONObject c) throws JSONException {
		JSONObject d = find("model_details", "slug", c.getString("model_detail"));
		JSONObject m = find("models", "slug", d.getString("model"));
		JSONObject b = find("brands", "slug", m.getString("parent"));
		JSONArray images = c.optJSONArray("images");
		if (images == null) {
			images = new JSONArray().put("img/car_" + c.get("car_id") + "_1.jpg").put("img/car_" + c.get("car_id") + "_2.jpg");
		}
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < images.length(); i++) imgs.put(abs(images.getString(i)));
		String thumb = imgs.length() > 0 ? imgs.getString(0) : abs("img/model_" + m.getString("slug") + "_s.png");
		JSONObject row = new JSONObject().put("car_id", c.getInt("car_id"))
				.put("title", m.getString("name") + " " + d.getString("name")).put("brand", b.getString("slug"))
				.put("brand_name", b.getString("name")).put("model", m.getString("slug")).put("thumbnail", thumb)
				.put("thumbnail_url", thumb).put("image_urls", imgs).put("price", c.getDouble("price"))
				.put("mile", c.getDouble("mile")).put("year", c.getInt("year")).put("month", c.getInt("month"))
				.put("city", c.getString("city")).put("color", c.getString("color"))
				.put("pub_time", fmt(c.getLong("pub"), "yyyy-MM-dd")).put("volume", d.getString("volume"))
				.put("control", d.getString("control")).put("params", d.getJSONArray("params"))
				.put("configs", d.getJSONArray("configs")).put("description", c.optString("description"))
				.put("mandatory_insurance", c.optString("mandatory_insurance"))
				.put("examine_insurance", c.optString("examine_insurance"))
				.put("transfer_owner", c.optString("transfer_owner")).put("region", c.getString("city"));
		if (c.getString("source").equals("personal")) {
			return row.put("phone", c.getString("phone")).put("contact", c.getString("contact")).put("company_name", "");
		}
		String state = c.getString("state");
		JSONObject promo = null, sold = null, last = null;
		int times = 0, appoint = 0;
		for (JSONObject p : rows("promotions")) {
			if (p.getInt("car_id") != c.getInt("car_id")) continue;
			if (p.getString("status").equals("expired")) {
				times++;
				if (last == null || p.getLong("begin") > last.getLong("begin")) last = p;
			}
			if (p.getString("status").equals("sale")) promo = p;
			if (p.getString("status").equals("success")) sold = p;
		}
		JSONObject p = promo != null ? promo : sold;
		if (p != null) appoint = p.getJSONArray("customers").length();
		row.put("phone", account().getString("phone")).put("contact", account().getString("contact"))
				.put("company_name", account().getString("company")).put("view_count", c.getInt("view_count"))
				.put("state", state).put("status", state.equals("promo")).put("if_promoting", String.valueOf(state.equals("promo")))
				.put("promo_times", times).put("appoint_count", appoint)
				.put("car_status", state.equals("sold") ? "review" : "sale")
				.put("promo_status", state.equals("promo") ? "promo" : "")
				.put("promo_price", p == null && last == null ? "0" : String.valueOf((p == null ? last : p).getDouble("promote_price")));
		if (p != null) {
			row.put("promo_id", p.getInt("promo_id")).put("promote_price", p.getDouble("promote_price"))
					.put("begin_time", fmt(p.getLong("begin"), "yyyy-MM-dd HH:mm"));
		}
		if (promo != null) {
			row.put("remain_time", Math.max(0, (promo.getLong("end") - System.currentTimeMillis()) / 1000));
		}
		if (state.equals("sold")) {
			String t = fmt(c.getLong("sold"), "yyyy-MM-dd HH:mm");
			row.put("way_of_sold", sold != null ? "promo" : "offline").put("promote_status", sold != null ? "success" : "")
					.put("sold_time", t).put("promo_sold_time", t);
		}
		return row;
	}

	private JSONObject searchCars(Req r) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : rows("personal_cars")) all.add(carRow(c).put("pub", c.getLong("pub")));
		if (!r.get("source").equals("personal")) {
			for (JSONObject c : rows("dealer_cars")) {
				if (!c.getString("state").equals("sold")) all.add(carRow(c).put("pub", c.getLong("pub")));
			}
		}
		List<JSONObject> out = filter(all, r);
		String sort = r.get("sort");
		Comparator<JSONObject> cmp = Comparator.comparingLong(o -> -o.optLong("pub"));
		if (sort.equals("price")) cmp = Comparator.comparingDouble(o -> o.optDouble("price"));
		if (sort.equals("-price")) cmp = Comparator.comparingDouble(o -> -o.optDouble("price"));
		if (sort.equals("mile")) cmp = Comparator.comparingDouble(o -> o.optDouble("mile"));
		out.sort(cmp);
		for (JSONObject o : out) o.remove("pub");
		return page(out, r, "car_list");
	}

	/** Filters rows by city, brand, model, price (万), year (registration years or ages) and mile (万公里). */
	private static List<JSONObject> filter(List<JSONObject> rows, Req r) throws JSONException {
		String city = city(r.get("city")), brand = r.get("brand"), model = r.get("model");
		double[] price = range(r.get("price")), year = range(r.get("year")), mile = range(r.get("mile"));
		int now = Calendar.getInstance().get(Calendar.YEAR);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			if (!city.isEmpty() && !city(o.getString("city")).equals(city)) continue;
			if (!brand.isEmpty() && !brand.equals("ulimtd_slug") && !brand.equals(o.getString("brand"))) continue;
			if (!model.isEmpty() && !model.equals("ulimtd_slug") && !model.equals(o.getString("model"))) continue;
			double p = o.getDouble("price"), m = o.getDouble("mile");
			int y = o.getInt("year");
			if (price != null && (p < price[0] || p > price[1])) continue;
			if (mile != null && (m < mile[0] || m > mile[1])) continue;
			if (year != null) {
				double v = year[0] > 1900 ? y : now - y;
				if (v < year[0] || v > year[1]) continue;
			}
			out.add(o);
		}
		return out;
	}

	private JSONObject carDetail(Req r) throws JSONException {
		JSONObject c = find("personal_cars", "car_id", r.get("car_id"));
		if (c == null) c = find("dealer_cars", "car_id", r.get("car_id"));
		if (c == null) return fail("车源不存在");
		return ok().put("car_data", carRow(c));
	}

	/** The dealer's own cars: "sale" lists those for sale and promoting, "promo" and "sold" their state. */
	private JSONObject dealerCars(Req r, String which) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : rows("dealer_cars")) {
			String s = c.getString("state");
			if (which.equals("sale") ? s.equals("sold") : !s.equals(which)) continue;
			all.add(carRow(c).put("pub", which.equals("sold") ? c.getLong("sold") : c.getLong("pub")));
		}
		all.sort(Comparator.comparingLong(o -> -o.optLong("pub")));
		for (JSONObject o : all) o.remove("pub");
		return page(filter(all, r), r, "car_list");
	}

	private JSONObject ownCar(String id) throws JSONException {
		return find("dealer_cars", "car_id", id);
	}

	private JSONObject setSold(Req r) throws JSONException {
		String[] ids = r.get("car_ids").split(",");
		for (String id : ids) {
			JSONObject c = ownCar(id.trim());
			if (c == null || c.getString("state").equals("sold")) return fail("车源不存在或已售出");
		}
		for (String id : ids) {
			JSONObject c = ownCar(id.trim());
			for (JSONObject p : rows("promotions")) {
				if (p.getInt("car_id") == c.getInt("car_id") && p.getString("status").equals("sale")) p.put("status", "expired");
			}
			c.put("state", "sold").put("sold", System.currentTimeMillis());
		}
		return ok();
	}

	private JSONObject setPromoSold(Req r) throws JSONException {
		JSONObject p = find("promotions", "promo_id", r.get("id"));
		if (p == null || !p.getString("status").equals("sale")) return fail("特卖车源不存在或已结束");
		long now = System.currentTimeMillis();
		p.put("status", "success").put("sold", now);
		ownCar(p.getString("car_id")).put("state", "sold").put("sold", now);
		return ok();
	}

	private JSONObject promote(Req r) throws JSONException {
		JSONObject c = ownCar(r.get("car"));
		if (c == null || !c.getString("state").equals("sale")) return fail("该车不能申请特卖");
		double price = num(r.get("promo_price"), 0);
		int days = (int) num(r.get("last_days"), 0);
		if (price <= 0 || price >= c.getDouble("price")) return fail("特卖价格须低于挂牌价");
		if (days != 3 && days != 5 && days != 7) return fail("特卖天数只能是3、5或7天");
		if (r.get("city").isEmpty()) return fail("请选择特卖城市");
		long now = System.currentTimeMillis();
		JSONObject p = new JSONObject().put("promo_id", ++nextId).put("car_id", c.getInt("car_id"))
				.put("promote_price", price).put("city", r.get("city")).put("last_days", days).put("status", "sale")
				.put("begin", now).put("end", now + days * DAY).put("customers", new JSONArray());
		db.getJSONArray("promotions").put(p);
		c.put("state", "promo");
		return ok().put("promo_id", p.getInt("promo_id"));
	}

	/** A promotion whose time is up ends; its car is for sale again. */
	private void expirePromotions() throws JSONException {
		long now = System.currentTimeMillis();
		for (JSONObject p : rows("promotions")) {
			if (p.getString("status").equals("sale") && p.getLong("end") <= now) {
				p.put("status", "expired");
				ownCar(p.getString("car_id")).put("state", "sale");
			}
		}
	}

	private JSONObject addOwnCar(Req r) throws JSONException {
		JSONObject d = find("model_details", "slug", r.get("model_detail"));
		if (d == null || !d.getString("model").equals(r.get("model"))) return fail("请选择车型");
		double price = num(r.get("price"), 0), mile = num(r.get("mile"), -1);
		int year = (int) num(r.get("year"), 0), month = (int) num(r.get("month"), 0);
		if (price <= 0) return fail("请输入正确的价格");
		if (mile < 0) return fail("请输入正确的里程");
		if (year < 1990 || month < 1 || month > 12) return fail("请选择上牌时间");
		if (r.get("city").isEmpty()) return fail("请选择城市");
		JSONArray images;
		try {
			images = new JSONArray(r.get("images"));
		} catch (JSONException e) {
			images = new JSONArray();
		}
		if (images.length() == 0) return fail("请上传车辆照片");
		JSONObject c = new JSONObject().put("car_id", ++nextId).put("model_detail", d.getString("slug"))
				.put("city", r.get("city")).put("year", year).put("month", month).put("mile", mile).put("price", price)
				.put("color", r.get("color")).put("description", r.get("note")).put("images", images)
				.put("mandatory_insurance", r.get("mandatory_insurance")).put("examine_insurance", r.get("examine_insurance"))
				.put("transfer_owner", r.get("transfer_owner")).put("view_count", 0).put("state", "sale")
				.put("source", "dealer").put("pub", System.currentTimeMillis());
		db.getJSONArray("dealer_cars").put(c);
		return ok().put("car_id", c.getInt("car_id"));
	}

	private JSONObject upload(Req r, boolean avatar) throws JSONException {
		if (r.file == null || r.file.length == 0) return fail("没有收到图片");
		String name = r.fileName == null ? "" : r.fileName;
		String path = "/upload/" + (++nextId) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
		uploads.put(path, r.file);
		if (avatar) account().put("avatar", url() + path);
		return ok().put("url", url() + path);
	}

	// ---------------------------------------------------------------- collected cars

	private JSONObject collectedRow(JSONObject c) throws JSONException {
		JSONObject d = find("model_details", "slug", c.getString("model_detail"));
		JSONObject m = find("models", "slug", d.getString("model"));
		JSONObject b = find("brands", "slug", m.getString("parent"));
		JSONArray imgs = new JSONArray();
		for (int i = 1; i <= c.optInt("photos", 3); i++) imgs.put(abs("img/collect_" + c.getInt("sell_service_id") + "_" + i + ".jpg"));
		return new JSONObject().put("sell_service_id", c.getInt("sell_service_id")).put("status", c.getString("status"))
				.put("checked", c.getBoolean("checked")).put("title", m.getString("name") + " " + d.getString("name"))
				.put("brand_logo", abs(b.getString("logo_img"))).put("city", c.getString("city"))
				.put("pub_time", fmt(c.getLong("pub"), "yyyy-MM-dd")).put("year", c.getInt("year"))
				.put("month", c.getInt("month")).put("mile", c.getDouble("mile")).put("eval_price", c.getDouble("eval_price"))
				.put("contact", c.getString("contact")).put("phone", c.getString("phone"))
				.put("address", c.getString("address")).put("note", c.getString("note")).put("images", imgs)
				.put("params", d.getJSONArray("params")).put("configs", d.getJSONArray("configs"));
	}

	private JSONObject collected(Req r, Boolean checked) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : rows("collected_cars")) {
			if (checked == null || c.getBoolean("checked") == checked) all.add(c);
		}
		all.sort(Comparator.comparingLong(o -> -o.optLong("pub")));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : all) out.add(collectedRow(c));
		return page(out, r, "car_list");
	}

	/** Opening a collected car moves it to the checked list. */
	private JSONObject collectedDetail(Req r) throws JSONException {
		JSONObject c = find("collected_cars", "sell_service_id", r.get("sell_service_id"));
		if (c == null) return fail("车源不存在");
		c.put("checked", true);
		return ok().put("car_info", collectedRow(c));
	}

	private JSONObject addWanted(Req r) throws JSONException {
		JSONObject c = find("collected_cars", "sell_service_id", r.get("sell_service_id"));
		if (c == null) return fail("车源不存在");
		if (c.getString("status").equals("be_taken_away")) return fail("该车已被其他车商选中");
		c.put("status", "wanted").put("checked", true);
		return ok();
	}

	// ---------------------------------------------------------------- promotions

	private JSONObject promotions(Req r) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> ps = rows("promotions");
		ps.sort(Comparator.comparingLong(o -> -o.optLong("begin")));
		for (JSONObject p : ps) {
			String s = p.getString("status");
			if (s.equals("expired")) continue;
			JSONObject row = carRow(ownCar(p.getString("car_id")));
			row.put("promo_id", p.getInt("promo_id")).put("promote_price", p.getDouble("promote_price"))
					.put("begin_time", fmt(p.getLong("begin"), "yyyy-MM-dd HH:mm"))
					.put("appoint_count", p.getJSONArray("customers").length()).put("status", s)
					.put("sold_time", p.has("sold") ? fmt(p.getLong("sold"), "yyyy-MM-dd HH:mm") : "");
			out.add(row);
		}
		return page(out, r, "car_list");
	}

	private JSONObject customers(Req r) throws JSONException {
		JSONObject p = find("promotions", "promo_id", r.get("promo_car_id"));
		if (p == null) return fail("特卖车源不存在");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : list(p.getJSONArray("customers"))) {
			out.add(new JSONObject().put("account", c.getString("account")).put("phone", c.getString("phone"))
					.put("date_time", fmt(c.getLong("time"), "yyyy-MM-dd HH:mm:ss")).put("t", c.getLong("time")));
		}
		out.sort(Comparator.comparingLong(o -> -o.optLong("t")));
		for (JSONObject o : out) o.remove("t");
		return page(out, r, "account");
	}

	// ---------------------------------------------------------------- tools

	/**
	 * Prices in 万元 from the model detail's new price, the car's age in months and its mileage:
	 * value = new price * 0.985^months * (1 - 0.015 per 万公里 beyond 1.5 a year, at most 40%),
	 * then per grade and per kind of deal.
	 */
	private JSONObject evaluate(Req r) throws JSONException {
		JSONObject d = find("model_details", "slug", r.get("model_detail"));
		if (d == null) return fail("请选择车型");
		int year = (int) num(r.get("year"), 0), month = (int) num(r.get("month"), 1);
		double mile = num(r.get("mile"), -1);
		if (year < 1990 || mile < 0) return fail("请输入上牌时间和行驶里程");
		Calendar now = Calendar.getInstance();
		int months = Math.max(0, (now.get(Calendar.YEAR) - year) * 12 + now.get(Calendar.MONTH) + 1 - month);
		double over = Math.max(0, mile - 1.5 * months / 12.0);
		double value = d.getDouble("price") * Math.pow(0.985, months) * (1 - Math.min(0.4, 0.015 * over));
		String[] grades = { "excellent", "good", "fair", "bad" };
		double[] gf = { 1.0, 0.94, 0.87, 0.78 };
		JSONObject prices = new JSONObject();
		for (int i = 0; i < grades.length; i++) {
			double v = value * gf[i];
			prices.put(grades[i], new JSONObject().put("buy", round2(v * 0.9)).put("private", round2(v))
					.put("cpo", round2(v * 1.08)).put("sell", round2(v * 1.05)).put("replace", round2(v * 0.93))
					.put("auction", round2(v * 0.86)));
		}
		return ok().put("car_prices", prices);
	}

	private JSONObject violations(Req r) throws JSONException {
		String plate = r.get("license_plate_num").toUpperCase(), engine = r.get("engine_no").toUpperCase();
		if (plate.isEmpty() || engine.isEmpty()) return fail("请输入车牌号和发动机号");
		JSONObject v = find("violations", "plate", plate);
		if (v == null) return ok().put("count", 0);
		if (!v.getString("engine").equalsIgnoreCase(engine)) return fail("车牌号与发动机号不匹配");
		JSONArray recs = v.getJSONArray("records");
		int forfeit = 0;
		for (JSONObject o : list(recs)) if (o.getString("chuli").equals("未处理")) forfeit += o.getInt("money");
		JSONObject out = ok().put("count", recs.length());
		return recs.length() == 0 ? out : out.put("data", new JSONObject().put("forfeit", forfeit).put("record_list", recs));
	}

	private JSONObject insurance(Req r) throws JSONException {
		String vin = r.get("VIN_last_six").toUpperCase(), engine = r.get("engine_last_six_no").toUpperCase();
		if (vin.length() < 6 || engine.length() < 6) return fail("请输入车架号和发动机号后六位");
		for (JSONObject o : rows("insurance")) {
			if (o.getString("vin").endsWith(vin) && o.getString("engine").endsWith(engine)) {
				return ok().put("records", o.getJSONArray("records"));
			}
		}
		return fail("未查询到该车的保险记录");
	}

	private JSONObject standard(Req r) throws JSONException {
		String city = city(r.get("city"));
		for (JSONObject s : rows("standards")) {
			if (s.getString("city").equals(city)) return ok().put("standard", s);
		}
		return fail(city.isEmpty() ? "请选择城市" : city + "暂无迁入标准");
	}

	private JSONObject step(Req r) throws JSONException {
		if (r.get("activity").isEmpty()) return fail("缺少页面名称");
		steps.add(new HashMap<String, String>(r.p));
		return ok();
	}
}
