/*
 * Stand-in for Twitter's API (api.twitter.com), which can't be had here. It answers the calls the app
 * makes through the real twitter4j 4.0.7 (pointed here by src/main/resources/twitter4j.properties):
 * OAuth 1 request token, authorize page, access token, account/verify_credentials, users/show,
 * friendships/show, friendships/create and statuses/update. Data lives in memory. OAuth 1 is
 * accepted without checking signatures: a call is made as the account its oauth_token belongs to.
 *
 * Authorizing: the URL RequestToken.getAuthenticationURL() gives shows a page whose link leads to
 * the callback URL with oauth_token and oauth_verifier (the oauth_callback sent with the request
 * token, or this stand-in's own /oauth/callback page). authorize(requestToken) gives that URL too.
 * Every authorization signs in the stand-in's own account (screen name "me"); the accounts the app
 * looks up or follows must be added with addUser (or named on the command line).
 *
 * Run: java -cp <test-classes>:<gson.jar> standin.twitter.TwitterStandIn [port] [screen_name ...]
 */
package standin.twitter;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class TwitterStandIn {

	public static final int DEFAULT_PORT = 8090;

	/** The account every authorization signs in. */
	public static final String OWN_SCREEN_NAME = "me";

	private static class Account {
		long id;
		String screenName;
		String name;
		int followersCount;
		Set<Long> following = new HashSet<Long>();
		List<String> statuses = new ArrayList<String>();
	}

	private static class RequestTokenEntry {
		String secret;
		String callback;
		String verifier;
	}

	private final AtomicLong ids = new AtomicLong(1);
	private final Map<String, Account> accountsByName = new HashMap<String, Account>();
	private final Map<Long, Account> accountsById = new HashMap<Long, Account>();
	private final Map<String, RequestTokenEntry> requestTokens = new HashMap<String, RequestTokenEntry>();
	/** access token -> [secret, screen name] */
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>();

	private HttpServer server;
	private int port;

	public static TwitterStandIn start(int port) throws IOException {
		TwitterStandIn standIn = new TwitterStandIn();
		standIn.port = port;
		standIn.addUser(OWN_SCREEN_NAME, "Stand-in User", 0);
		standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		TwitterStandIn standIn = start(port);
		for (int i = 1; i < args.length; i++) {
			standIn.addUser(args[i], args[i], 0);
		}
		System.out.println("Twitter stand-in on http://127.0.0.1:" + port + "/");
	}

	/** Adds an account the app can look up and follow. */
	public synchronized void addUser(String screenName, String name, int followersCount) {
		Account account = new Account();
		account.id = ids.getAndIncrement();
		account.screenName = screenName;
		account.name = name;
		account.followersCount = followersCount;
		accountsByName.put(screenName.toLowerCase(Locale.US), account);
		accountsById.put(account.id, account);
	}

	/** The user's consent on the authorize page: the callback URL it leads to, or null for an unknown token. */
	public synchronized String authorize(String requestToken) {
		RequestTokenEntry entry = requestTokens.get(requestToken);
		if (entry == null) {
			return null;
		}
		entry.verifier = UUID.randomUUID().toString().replace("-", "");
		String callback = entry.callback != null ? entry.callback
				: "http://127.0.0.1:" + port + "/oauth/callback";
		return callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + requestToken
				+ "&oauth_verifier=" + entry.verifier;
	}

	public synchronized boolean isFollowing(String screenName, String targetScreenName) {
		Account source = accountsByName.get(screenName.toLowerCase(Locale.US));
		Account target = accountsByName.get(targetScreenName.toLowerCase(Locale.US));
		return source != null && target != null && source.following.contains(target.id);
	}

	public synchronized List<String> statuses(String screenName) {
		return new ArrayList<String>(accountsByName.get(screenName.toLowerCase(Locale.US)).statuses);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			synchronized (this) {
				route(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
		params.putAll(parseForm(readBody(exchange.getRequestBody())));
		Map<String, String> oauth = parseAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));

		if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			RequestTokenEntry entry = new RequestTokenEntry();
			entry.secret = UUID.randomUUID().toString().replace("-", "");
			String callback = oauth.get("oauth_callback");
			entry.callback = callback == null || callback.equals("oob") ? null : callback;
			requestTokens.put(token, entry);
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + entry.secret
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
			String token = params.get("oauth_token");
			if (token == null || !requestTokens.containsKey(token)) {
				send(exchange, 401, "text/html", "<html><body><p>Invalid request token.</p></body></html>");
				return;
			}
			send(exchange, 200, "text/html", "<html><body><p>Authorize the app to use your account @"
					+ OWN_SCREEN_NAME + "?</p><a id=\"allow\" href=\"/oauth/allow?oauth_token=" + token
					+ "\">Authorize app</a></body></html>");
		} else if (path.equals("/oauth/allow")) {
			String callbackUrl = authorize(params.get("oauth_token"));
			if (callbackUrl == null) {
				send(exchange, 401, "text/html", "<html><body><p>Invalid request token.</p></body></html>");
				return;
			}
			exchange.getResponseHeaders().set("Location", callbackUrl);
			send(exchange, 302, "text/html", "");
		} else if (path.equals("/oauth/callback")) {
			send(exchange, 200, "text/html", "<html><body><p>Authorized.</p></body></html>");
		} else if (path.equals("/oauth/access_token")) {
			RequestTokenEntry entry = requestTokens.get(oauth.get("oauth_token"));
			String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier")
					: params.get("oauth_verifier");
			if (entry == null || entry.verifier == null || !entry.verifier.equals(verifier)) {
				send(exchange, 401, "text/plain", "Invalid request token or verifier.");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			Account own = accountsByName.get(OWN_SCREEN_NAME);
			String token = own.id + "-" + UUID.randomUUID().toString().replace("-", "");
			String secret = UUID.randomUUID().toString().replace("-", "");
			accessTokens.put(token, new String[] { secret, own.screenName });
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
					+ "&user_id=" + own.id + "&screen_name=" + own.screenName);
		} else if (path.startsWith("/1.1/")) {
			String[] access = accessTokens.get(oauth.get("oauth_token"));
			if (access == null) {
				sendError(exchange, 401, 89, "Invalid or expired token.");
				return;
			}
			Account caller = accountsByName.get(access[1]);
			api(exchange, path.substring("/1.1/".length()), params, caller);
		} else {
			sendError(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	private void api(HttpExchange exchange, String call, Map<String, String> params, Account caller)
			throws IOException {
		if (call.equals("account/verify_credentials.json")) {
			sendJson(exchange, userJson(caller));
		} else if (call.equals("users/show.json")) {
			Account user = find(params);
			if (user == null) {
				sendError(exchange, 404, 50, "User not found.");
				return;
			}
			sendJson(exchange, userJson(user));
		} else if (call.equals("friendships/show.json")) {
			Account source = find(params, "source_id", "source_screen_name");
			Account target = find(params, "target_id", "target_screen_name");
			if (source == null || target == null) {
				sendError(exchange, 404, 50, "User not found.");
				return;
			}
			JsonObject relationship = new JsonObject();
			relationship.add("source", relationSide(source, target));
			relationship.add("target", relationSide(target, source));
			JsonObject answer = new JsonObject();
			answer.add("relationship", relationship);
			sendJson(exchange, answer);
		} else if (call.equals("friendships/create.json")) {
			Account target = find(params);
			if (target == null) {
				sendError(exchange, 404, 108, "Cannot find specified user.");
				return;
			}
			// Real Twitter refuses a request to follow yourself and sends a pending request for a
			// protected account. Here the caller may add its own id, and every follow takes effect
			// at once. A repeated follow leaves the followers count unchanged because the set add
			// returns false.
			if (caller.following.add(target.id)) {
				target.followersCount++;
			}
			sendJson(exchange, userJson(target));
		} else if (call.equals("statuses/update.json")) {
			String text = params.get("status");
			if (text == null || text.isEmpty()) {
				sendError(exchange, 403, 170, "Missing required parameter: status.");
				return;
			}
			if (caller.statuses.contains(text)) {
				sendError(exchange, 403, 187, "Status is a duplicate.");
				return;
			}
			caller.statuses.add(text);
			JsonObject status = new JsonObject();
			long id = ids.getAndIncrement();
			status.addProperty("id", id);
			status.addProperty("id_str", Long.toString(id));
			status.addProperty("text", text);
			status.addProperty("created_at", twitterDate(new Date()));
			status.add("user", userJson(caller));
			sendJson(exchange, status);
		} else {
			sendError(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	private Account find(Map<String, String> params) {
		return find(params, "user_id", "screen_name");
	}

	private Account find(Map<String, String> params, String idKey, String nameKey) {
		if (params.get(idKey) != null) {
			return accountsById.get(Long.parseLong(params.get(idKey)));
		}
		if (params.get(nameKey) != null) {
			return accountsByName.get(params.get(nameKey).toLowerCase(Locale.US));
		}
		return null;
	}

	private JsonObject userJson(Account account) {
		JsonObject user = new JsonObject();
		user.addProperty("id", account.id);
		user.addProperty("id_str", Long.toString(account.id));
		user.addProperty("name", account.name);
		user.addProperty("screen_name", account.screenName);
		user.addProperty("followers_count", account.followersCount);
		user.addProperty("friends_count", account.following.size());
		user.addProperty("statuses_count", account.statuses.size());
		user.addProperty("protected", false);
		return user;
	}

	private JsonObject relationSide(Account self, Account other) {
		JsonObject side = new JsonObject();
		side.addProperty("id", self.id);
		side.addProperty("id_str", Long.toString(self.id));
		side.addProperty("screen_name", self.screenName);
		side.addProperty("following", self.following.contains(other.id));
		side.addProperty("followed_by", other.following.contains(self.id));
		return side;
	}

	private static String twitterDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static Map<String, String> parseAuthorization(String header) {
		Map<String, String> values = new HashMap<String, String>();
		if (header == null || !header.startsWith("OAuth ")) {
			return values;
		}
		for (String part : header.substring("OAuth ".length()).split(",")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2) {
				values.put(decode(pair[0]), decode(pair[1].replaceAll("^\"|\"$", "")));
			}
		}
		return values;
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> values = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return values;
		}
		for (String part : form.split("&")) {
			String[] pair = part.split("=", 2);
			values.put(decode(pair[0]), pair.length == 2 ? decode(pair[1]) : "");
		}
		return values;
	}

	private static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	private static String readBody(InputStream body) throws IOException {
		return new String(body.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException {
		send(exchange, status, "application/json;charset=utf-8",
				"{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
	}

	private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
		send(exchange, 200, "application/json;charset=utf-8", json.toString());
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
	}
}
