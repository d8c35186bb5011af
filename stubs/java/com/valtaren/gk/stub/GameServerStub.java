/*
 * Serves every request through one HttpServer handler. /img/ and /apk/ return a drawable file or a
 * generated zip, other non-/api paths return small HTML pages, and /api requests merge query and
 * form parameters, record them in requests, and are answered while holding this object's lock.
 * That lock is the one setBcoin and setStartTime take, so test calls and answers never change the
 * in-memory users and seed data at the same time. login.auth creates one user per QQ, Weibo or
 * guest account key and hands out a new random token; every other method must carry a token that
 * maps to its rk_uid, or it gets RET_TOKEN_EXPIRED, except client logs and crash reports. Any
 * exception becomes a plain-text 404 carrying the exception text.
 */
package com.valtaren.gk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's HTTP server, which can't be had here.
 *
 * Listens on 127.0.0.1 and answers "GET/POST .../api/?method=..." for every method the app sends
 * (stubs/API.md), with the common parameters GKHttpWrapper adds. It keeps its state in memory,
 * starting from stubs/server-data.json, and computes its answers from the requests. It also serves
 * the placeholder images its answers name ("img/NAME.png", the app's own placeholder drawables)
 * and a small APK file ("apk/NAME.apk"). It can't verify a game signature, so game.add_game
 * answers sig_confirm false; payment checks answer unpaid unless a test sets paid.
 */
public class GameServerStub {

	/**
	 * A wrong access token: GKHttpWrapper posts 9017..9049 as token expiry, and the hall then logs
	 * the guest in again (MainActivity, on 9018).
	 */
	public static final int RET_TOKEN_EXPIRED = 9018;

	private final HttpServer server;
	private final JSONObject data;
	private final String battleHost;
	private final int battlePort;

	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** Requests as received, oldest first (method plus parameters). */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Feedback, reward forms and client logs the app sent. */
	public final JSONArray kept = new JSONArray();
	private boolean paid = false;

	public GameServerStub(int port, String battleHost, int battlePort) throws IOException, JSONException {
		this.battleHost = battleHost;
		this.battlePort = battlePort;
		this.data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** How many requests of that method the app sent. */
	public int count(String method) {
		int n = 0;
		for (Map<String, String> request : requests.toArray(new Map[0])) {
			if (method.equals(request.get("method"))) {
				n++;
			}
		}
		return n;
	}

	/** The app's last request of that method, or null. */
	public Map<String, String> last(String method) {
		Map<String, String> found = null;
		for (Map<String, String> request : requests.toArray(new Map[0])) {
			if (method.equals(request.get("method"))) {
				found = request;
			}
		}
		return found;
	}

	/** Only a test's own call makes payment checks answer paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Sets every player's bcoin, as spending or winning elsewhere would (only in a test's own call). */
	public synchronized void setBcoin(int bcoin) throws JSONException {
		for (JSONObject user : users.values()) {
			user.put("bcoin", bcoin);
		}
	}

	/** Sets a match's daily start time, "HH:mm:ss" (only in a test's own call). */
	public synchronized void setStartTime(String competitionSystemId, String startTime) throws JSONException {
		for (JSONObject match : Api.objects(data().getJSONArray("matches"))) {
			if (match.getString("competition_system_id").equals(competitionSystemId)) {
				match.put("start_time", startTime);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				body = image(path.substring(5));
				type = "image/png";
			} else if (path.startsWith("/apk/")) {
				body = apk();
				type = "application/vnd.android.package-archive";
			} else if (!path.startsWith("/api")) {
				body = page(path, parse(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
				requests.add(params);
				JSONObject answer;
				synchronized (this) {
					answer = answer(params);
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 404;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private byte[] image(String name) throws IOException {
		File file = new File("src/main/res/drawable", name.replaceAll("[^a-z0-9_.]", ""));
		return Files.readAllBytes(file.toPath());
	}

	private byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(data.optJSONObject("upgrade").toString().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * The web pages the app opens: hot events (closed from the page's script through the app's
	 * "Android" interface), messages, a game's introduction, and the Alipay page, which ends at
	 * alipay/call_back with result=success only when paid.
	 */
	private String page(String path, Map<String, String> query) throws JSONException {
		String body;
		if (path.startsWith("/alipay/pay")) {
			body = "<p>支付宝支付 " + query.get("amount") + " 元</p><a id='pay' href='" + getUrl()
					+ "alipay/call_back/?result=" + (paid ? "success" : "fail") + "'>确认支付</a>";
		} else if (path.startsWith("/alipay/call_back")) {
			body = "<p>" + ("success".equals(query.get("result")) ? "支付成功" : "支付未完成") + "</p>";
		} else if (path.startsWith("/game/introduce")) {
			body = "<p>游戏介绍：" + query.get("appid") + "</p>";
			for (int i = 0; i < data.getJSONArray("games").length(); i++) {
				JSONObject game = data.getJSONArray("games").getJSONObject(i);
				if (game.getString("appid").equals(query.get("appid"))) {
					body = "<h3>" + game.getString("name") + "</h3><a href='" + url(game.getString("android_url")) + "'>下载</a>";
				}
			}
		} else if (path.startsWith("/event/")) {
			body = "<h3>" + data.getJSONObject("hot_event").getJSONArray("event_list").getJSONObject(0).getString("event_label")
					+ "</h3><button onclick='Android.close()'>关闭</button>";
		} else {
			body = "<p>" + path + "</p>";
		}
		return "<html><head><meta charset='utf-8'></head><body>" + body + "</body></html>";
	}

	// ------------------------------------------------------------------ answers

	private JSONObject answer(Map<String, String> p) throws JSONException {
		String method = p.get("method");
		if ("login.auth".equals(method)) {
			return login(p);
		}
		if (method == null) {
			return fail(1, "missing method");
		}
		String uid = tokens.get(p.get("access_token"));
		if (uid == null || !uid.equals(p.get("rk_uid"))) {
			if ("statistics.client_log".equals(method) || "exception.upload".equals(method)) {
				// client logs and crash reports are taken from any device, logged in or not
				kept.put(new JSONObject(p));
				return ok();
			}
			return fail(RET_TOKEN_EXPIRED, "登录已过期，请重新登录");
		}
		JSONObject answer = Api.answer(this, method, p, users.get(uid));
		JSONArray medals = HallApi.newMedals(this, users.get(uid));
		return medals.length() == 0 ? answer : answer.put("achieves_get", medals);
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		String platform = p.get("platform");
		String account;
		if ("qq".equals(platform)) {
			account = "qq:" + p.get("openid");
		} else if ("weibo".equals(platform)) {
			account = "weibo:" + p.get("uid");
		} else {
			account = "guest:" + p.get("mac_addr");
		}
		JSONObject answer = ok();
		String uid = accounts.get(account);
		if (uid == null) {
			uid = "u" + (10001 + users.size());
			JSONObject user = new JSONObject(data.getJSONObject("guest").toString());
			user.put("rk_uid", uid);
			user.put("nickname", user.getString("nickname") + (users.size() + 1));
			user.put("avatar", url(user.getString("avatar")));
			user.put("created", System.currentTimeMillis() / 1000);
			user.put("login_days", 1);
			users.put(uid, user);
			accounts.put(account, uid);
			answer.put("guide_tips", data.getString("guide_tips"));
		}
		if (!account.startsWith("guest:")) {
			// A sign-in to a QQ or Weibo account tells the app that account's profile.
			answer.put("user_update", HallApi.pick(new JSONObject(), users.get(uid), "nickname", "avatar", "bcoin",
					"game_iq", "game_level_title", "game_exp", "game_ceil_level_exp"));
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, uid);
		answer.put("rk_uid", uid);
		answer.put("access_token", token);
		return answer;
	}

	// ------------------------------------------------------------------ helpers for Api

	JSONObject data() {
		return data;
	}

	Iterable<JSONObject> users() {
		return users.values();
	}

	JSONObject user(String uid) {
		return users.get(uid);
	}

	String battleHost() {
		return battleHost;
	}

	int battlePort() {
		return battlePort;
	}

	boolean paid() {
		return paid;
	}

	/** A path the server serves, as a full URL. */
	String url(String path) {
		return path.startsWith("http") ? path : getUrl() + path;
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("ret", 0).put("msg", "ok");
	}

	static JSONObject fail(int ret, String msg) throws JSONException {
		return new JSONObject().put("ret", ret).put("msg", msg);
	}
}
