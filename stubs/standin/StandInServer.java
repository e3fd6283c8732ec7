// Stand-in for the SDK's ID and pay servers (sign-in and game servers that can't be reached here).
// Plain JDK HTTP on 127.0.0.1, started in-process by the example and the tests; it keeps accounts,
// tokens, phone codes, app-open records and paid orders in memory and answers each call in the form
// its caller in the SDK parses.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
	static class Account {
		final String userId;
		String userName;
		String password;
		boolean guest;
		int smsStatus;

		Account(String userId, String userName, boolean guest) {
			this.userId = userId;
			this.userName = userName;
			this.guest = guest;
		}
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> maintenance = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> paidOrders = new HashSet<>();
	private final List<Map<String, String>> appOpens = new ArrayList<>();
	private final Random random = new Random();
	private int nextUserId = 1000;

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address to give GosuSDKConstant.id_server and pay_server. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** An ID account that the run creates, as if registered on the ID site. */
	public synchronized void addIdAccount(String username, String password) {
		Account account = new Account(String.valueOf(nextUserId++), username, false);
		account.password = password;
		accounts.put("id:" + username, account);
	}

	/** Puts the game into maintenance: its status answers another code with this message. */
	public synchronized void setMaintenance(String gameId, String message) {
		maintenance.put(gameId, message);
	}

	/** The code last sent to that phone, as the player would read it from the SMS. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized List<Map<String, String>> appOpens() {
		return new ArrayList<>(appOpens);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(read(exchange.getRequestBody())));
		String body;
		try {
			synchronized (this) {
				body = answer(exchange.getRequestURI().getPath(), params);
			}
		} catch (JSONException | RuntimeException e) {
			body = "-1";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body.equals("404") ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String path, Map<String, String> p) throws JSONException {
		Account account = tokens.get(p.getOrDefault("access_token", ""));
		switch (path) {
		case "/Account/RegisterForMobile":
			return tokenJson(find("device:" + p.getOrDefault("device_id", ""), "Guest", true)).toString();
		case "/Account/CheckLoginFacebook":
			String graph = URLDecoder.decode(new String(Base64.getMimeDecoder().decode(p.getOrDefault("data", "")),
					StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			JSONObject me = new JSONObject(graph);
			return tokenJson(find("fb:" + me.getString("id"), me.optString("name", "Facebook user"), false)).toString();
		case "/account/CheckLoginGoogle":
			String email = p.getOrDefault("email", "");
			if (email.isEmpty())
				return code(-2, "Email is required").toString();
			if (!email.contains("@"))
				return code(-3, "Invalid email").toString();
			return code(1, "Login successful").put("data", tokenJson(find("gg:" + email, email, false))).toString();
		case "/auth/freshtoken":
			if (account == null)
				return new JSONObject().put("error", "invalid_token").toString();
			tokens.remove(p.get("access_token"));
			return tokenJson(account).toString();
		case "/auth/profile2":
			if (account == null)
				return new JSONObject().put("error", "invalid_token").toString();
			return new JSONObject().put("UserID", account.userId).put("UserName", account.userName)
					.put("SmsStatus", account.smsStatus).toString();
		case "/game/status":
			String message = maintenance.get(p.getOrDefault("game_id", ""));
			return new JSONObject().put("code", message == null ? 1 : 2).put("msg", message == null ? "OK" : message).toString();
		case "/Account/Login":
			Account idAccount = accounts.get("id:" + p.getOrDefault("username", ""));
			if (idAccount == null || !idAccount.password.equals(p.get("password")))
				return code(0, "Wrong username or password").toString();
			return code(1, "Login successful").put("access_token", newToken(idAccount)).toString();
		case "/Account/LinkGuest":
			String username = p.getOrDefault("username", "");
			if (account == null || !account.guest)
				return code(0, "Only a guest account can be linked").toString();
			if (accounts.containsKey("id:" + username))
				return code(0, "Username already exists").toString();
			accounts.values().remove(account);
			account.guest = false;
			account.userName = username;
			account.password = p.getOrDefault("password", "");
			accounts.put("id:" + username, account);
			return code(1, "Account linked").toString();
		case "/Account/SendSmsCode":
			String phone = p.getOrDefault("phone", "");
			if (account == null || phone.isEmpty())
				return code(0, "Phone number is required").toString();
			smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return code(1, "Code sent").toString();
		case "/Account/ConfirmSmsCode":
			String sent = smsCodes.get(p.getOrDefault("phone", ""));
			if (account == null || sent == null || !sent.equals(p.get("code")))
				return code(0, "Wrong code").toString();
			account.smsStatus = 1;
			smsCodes.remove(p.get("phone"));
			return code(1, "Phone confirmed").put("SmsStatus", account.smsStatus).toString();
		case "/tracking/appopen":
			appOpens.add(p);
			return code(1, "Tracked").toString();
		case "/payment/iap":
			String order = p.getOrDefault("order_id", "");
			if (account == null || p.getOrDefault("purchase_token", "").isEmpty())
				return code(0, "Purchase not verified").toString();
			if (!paidOrders.add(order))
				return code(0, "Order " + order + " already processed").toString();
			return code(1, "Payment of " + p.get("sku") + " for order " + order + " accepted").toString();
		default:
			return "404";
		}
	}

	private Account find(String key, String userName, boolean guest) {
		Account account = accounts.get(key);
		if (account == null) {
			account = new Account(String.valueOf(nextUserId), guest ? userName + nextUserId : userName, guest);
			nextUserId++;
			accounts.put(key, account);
		}
		return account;
	}

	private String newToken(Account account) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		return token;
	}

	private JSONObject tokenJson(Account account) throws JSONException {
		return new JSONObject().put("access_token", newToken(account));
	}

	private static JSONObject code(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form == null)
			return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}
}
