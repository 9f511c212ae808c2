package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the 北斗通 backend server (the http(s)://<host>/BDT/<name>.php endpoints the app
 * posts to; HttpHelper.post sends them here when the system property bdt.server is set).
 * Plain JDK, no part of the app's classes. Users and contacts live in memory.
 *
 * Run: java stubs/server/BdtServer.java PORT [VERSION LINK READ]   (listens on 127.0.0.1)
 * Tests: BdtServer s = BdtServer.start(port, version, link, read); ... s.stop();  (port 0 picks a
 * free port, see getPort())
 *
 * Requests are url-encoded UTF-8 forms (as HttpHelper sends them). Every answer is a JSON object
 * with "ret": "0" on success, or "1" and a reason in "msg" on failure.
 * <ul>
 * <li>register.php: user, password, card. Fails for a missing user or password or an existing user.</li>
 * <li>login.php: user, password. Fails for an unknown user or a wrong password.</li>
 * <li>updateUser.php: user, card. Binds the terminal card to a known user.</li>
 * <li>updateUserPassword.php: user, password. Sets a known user's password.</li>
 * <li>updateContacts.php: user. Answers ret, user and "contacts": the user's contacts in the order
 * added, each {phone, card, type, name, email, wechat}.</li>
 * <li>addContact.php: user, phone, card, type, name, email, wechat (absent fields are ""). Fails
 * for a missing name or a name the user already has.</li>
 * <li>updateContact.php: user, name and the fields to change (phone, card, type, email, wechat).
 * A name the user does not have yet is created as addContact.php creates it.</li>
 * <li>deleteContact.php: user, name. Fails when the user has no contact of that name.</li>
 * <li>getVersion.php: answers version, link and read as the server was started with; fails when
 * it was started without a version.</li>
 * </ul>
 */
public class BdtServer {
	private static final String[] CONTACT_FIELDS = { "phone", "card", "type", "name", "email", "wechat" };

	private final HttpServer http;
	private final String version, link, read;
	// user -> {"password": ..., "card": ...}
	private final Map<String, Map<String, String>> users = new HashMap<>();
	// user -> contact name -> contact fields
	private final Map<String, Map<String, Map<String, String>>> contacts = new HashMap<>();

	private BdtServer(int port, String version, String link, String read) throws IOException {
		this.version = version;
		this.link = link;
		this.read = read;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/BDT/", this::handle);
		http.start();
	}

	public static BdtServer start(int port, String version, String link, String read) throws IOException {
		return new BdtServer(port, version, link, read);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BdtServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null,
				args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
		System.out.println("BdtServer listening on http://127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Map<String, Object> answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
		String json = answer == null ? toJson(fail("no such endpoint")) : toJson(answer);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		System.out.println(path + " -> " + json);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Map<String, Object> answer(String endpoint, Map<String, String> form) {
		String user = form.get("user");
		String name = form.get("name");
		Map<String, String> account = users.get(user);
		Map<String, Map<String, String>> book = contacts.getOrDefault(user, new LinkedHashMap<>());
		switch (endpoint) {
		case "register.php":
			if (isEmpty(user) || isEmpty(form.get("password"))) {
				return fail("缺少用户名或密码");
			}
			if (account != null) {
				return fail("用户已存在");
			}
			account = new HashMap<>();
			account.put("password", form.get("password"));
			account.put("card", form.getOrDefault("card", ""));
			users.put(user, account);
			return ok();
		case "login.php":
			if (account == null) {
				return fail("用户不存在");
			}
			if (!account.get("password").equals(form.get("password"))) {
				return fail("密码错误");
			}
			return ok();
		case "updateUser.php":
			if (account == null) {
				return fail("用户不存在");
			}
			account.put("card", form.getOrDefault("card", ""));
			return ok();
		case "updateUserPassword.php":
			if (account == null) {
				return fail("用户不存在");
			}
			if (isEmpty(form.get("password"))) {
				return fail("缺少密码");
			}
			account.put("password", form.get("password"));
			return ok();
		case "updateContacts.php":
			Map<String, Object> list = ok();
			list.put("user", user);
			list.put("contacts", new ArrayList<>(book.values()));
			return list;
		case "updateContact.php":
			if (book.containsKey(name)) {
				for (String field : CONTACT_FIELDS) {
					book.get(name).put(field, form.getOrDefault(field, book.get(name).get(field)));
				}
				return ok();
			}
			// a name the user lacks: created as addContact.php creates it
		case "addContact.php":
			if (isEmpty(name)) {
				return fail("缺少联系人姓名");
			}
			if (book.containsKey(name)) {
				return fail("联系人已存在");
			}
			Map<String, String> contact = new LinkedHashMap<>();
			for (String field : CONTACT_FIELDS) {
				contact.put(field, form.getOrDefault(field, ""));
			}
			book.put(name, contact);
			contacts.put(user, book);
			return ok();
		case "deleteContact.php":
			if (book.remove(name) == null) {
				return fail("联系人不存在");
			}
			return ok();
		case "getVersion.php":
			if (version == null) {
				return fail("没有发布版本");
			}
			Map<String, Object> v = ok();
			v.put("version", version);
			v.put("link", link == null ? "" : link);
			v.put("read", read == null ? "" : read);
			return v;
		default:
			return null;
		}
	}

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", "0");
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", "1");
		m.put("msg", msg);
		return m;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> decode(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String toJson(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof Map<?, ?> map) {
			List<String> parts = new ArrayList<>();
			map.forEach((k, v) -> parts.add(quote(k.toString()) + ":" + (v instanceof String s ? quote(s) : toJson(v))));
			return "{" + String.join(",", parts) + "}";
		}
		if (o instanceof List<?> list) {
			List<String> parts = new ArrayList<>();
			list.forEach(v -> parts.add(toJson(v)));
			return "[" + String.join(",", parts) + "]";
		}
		return quote(String.valueOf(o));
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
