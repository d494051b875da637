/*
 * Replaces the app's own server, which can't be had. A small in-memory HTTP server that answers
 * every endpoint NetworkOperations calls, keyed by the UrlConstants.URL_ values: a POST to
 * "/" + URLEncoder.encode(URL_value, UTF-8) whose form field "core" (multipart parts "file" and
 * "core" for photo uploads) holds the request model as JSON; the answer is the JSON of the result
 * model (messageId 1000 = success, the other ids those of MessageConstants / InformativeDialog).
 * Images and plain pages are GETs: /img/<name> (uploaded photos, generated ad and news images),
 * any other path gives a small HTML page.
 * An SMS can't be sent: the code it would send is printed to the log and kept (lastSmsCode).
 * Ads and news items come from data.json next to this file; tests add their own.
 * Start from the command line: see main().
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quabevel.constants.MessageConstants;
import com.quabevel.constants.UrlConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ServerStandIn {

	static final int PAGE_SIZE = 10;
	/** Read from the working directory, the project root (as under Maven). */
	static final String DATA_FILE = "stubs/server/standin/server/data.json";

	/** What an impression and an action earn; the inviter gets a tenth of it. */
	static final BigDecimal IMPRESSION_MONEY = new BigDecimal("0.010");
	static final BigDecimal ACTION_MONEY = new BigDecimal("0.050");
	static final int IMPRESSION_POINTS = 1;
	static final int ACTION_POINTS = 5;

	/** Money cash-out: smallest and largest amount of one request. */
	static final BigDecimal CASH_OUT_MIN = new BigDecimal("5");
	static final BigDecimal CASH_OUT_MAX = new BigDecimal("100");

	static final int ADS_TYPE_CALL = 1;
	static final int ADS_METHOD_IMPRESSION = 1;
	static final int EARN_MONEY = 1;
	static final int EARN_POINT = 2;
	static final int CASH_OUT_PENDING = 1;

	static final String[] CITIES = { "Baku", "Ganja", "Sumqayit", "Lankaran" };

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	private HttpServer http;
	private ExecutorService executor;

	// state, reset on every start
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Registration> registrations = new HashMap<String, Registration>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<JsonObject> ads = new ArrayList<JsonObject>();
	private final List<JsonObject> newsItems = new ArrayList<JsonObject>();
	private final Map<Integer, Integer> newsImpressions = new HashMap<Integer, Integer>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Set<String> generatedImages = new HashSet<String>();
	private final List<CashOut> cashOuts = new ArrayList<CashOut>();
	private final Map<Integer, String[]> moneyTypes = new LinkedHashMap<Integer, String[]>();
	private final Map<Integer, String[]> pointTypes = new LinkedHashMap<Integer, String[]>();
	private String minAppVersion;
	private int nextUserId;

	/** One registered (activated) user. */
	static final class Account {
		int id;
		String countryCode, phoneNumber, userName, password, token, gcmRegistrationId;
		String firstName, lastName, email, birthday, country, city;
		Integer userGender, cityId, inviterId;
		int showPhoneNumber = 1, switchValueCallAds = 1;
		String photo, cover, twitterToken, twitterTokenSecret, card;
		BigDecimal money = BigDecimal.ZERO, callAdsMoney = BigDecimal.ZERO, explorerMoney = BigDecimal.ZERO,
				friendMoney = BigDecimal.ZERO, explorerFriendMoney = BigDecimal.ZERO, cashOutMoney = BigDecimal.ZERO,
				pendingMoney = BigDecimal.ZERO;
		int points, callAdsPoint, explorerPoint, friendPoint, explorerFriendPoint, cashOutPoint, pendingPoint;
		String resetCode;
		String newCountryCode, newPhoneNumber;
		final List<JsonObject> activities = new ArrayList<JsonObject>();
		final List<JsonObject> actions = new ArrayList<JsonObject>();

		int totalPoint() {
			return callAdsPoint + explorerPoint + friendPoint + explorerFriendPoint;
		}
	}

	/** A registration waiting for its SMS code. */
	static final class Registration {
		String countryCode, phoneNumber, userName, password, code;
	}

	static final class CashOut {
		int userId, earnType, typeId, statusId = CASH_OUT_PENDING; // nothing here settles a request
		BigDecimal amount;
		String value, date;
	}

	/** What one request brings: the core JSON, the uploaded file (if any) and the base URL. */
	static final class Request {
		JsonObject core;
		String fileName;
		byte[] file;
		String base;
		String host;
	}

	interface Endpoint {
		JsonObject answer(Request request);
	}

	interface UserEndpoint {
		JsonObject answer(Account account, Request request);
	}

	public ServerStandIn() {
		on(UrlConstants.URL_CHECK_APP_VERSION, this::checkAppVersion);
		on(UrlConstants.URL_REGISTER, this::register);
		on(UrlConstants.URL_ACTIVATION, this::activation);
		on(UrlConstants.URL_RESEND_SMS, this::resendSms);
		on(UrlConstants.URL_LOGIN, this::login);
		on(UrlConstants.URL_RESEND_ACTIVATION, this::resendActivation);
		on(UrlConstants.URL_FORGOT_PASSWORD, this::forgotPassword);
		onUser(UrlConstants.URL_CHANGE_PHONENUMBER, this::changePhoneNumber);
		onUser(UrlConstants.URL_CHANGE_USERNAME, this::changeUsername);
		onUser(UrlConstants.URL_CHANGE_PASSWORD, this::changePassword);
		onUser(UrlConstants.URL_CHANGE_SHOW_PHONENUMBER, (a, r) -> {
			a.showPhoneNumber = intOf(r.core, "coreId", a.showPhoneNumber);
			return ok();
		});
		onUser(UrlConstants.URL_CHANGE_CALL_ADS_SWITCH, (a, r) -> {
			a.switchValueCallAds = intOf(r.core, "coreId", a.switchValueCallAds);
			return ok();
		});
		onUser(UrlConstants.URL_PROFILE_BY_TOKEN, (a, r) -> ownProfile(a, r));
		onUser(UrlConstants.URL_SAVE_PROFILE_DATA, this::saveProfileData);
		onUser(UrlConstants.URL_LOAD_CITIES, (a, r) -> cities());
		onUser(UrlConstants.URL_UPLOAD_PHOTO, (a, r) -> uploadPhoto(a, r, false));
		onUser(UrlConstants.URL_UPLOAD_COVER_PHOTO, (a, r) -> uploadPhoto(a, r, true));
		onUser(UrlConstants.URL_UPLOAD_TWITTER_DATA, this::uploadTwitterData);
		onUser(UrlConstants.URL_UPLOAD_ACTION_INFO, this::uploadActionInfo);
		onUser(UrlConstants.URL_ACTIVE_ADS, this::activeAds);
		onUser(UrlConstants.URL_NEWS_FEED, (a, r) -> newsFeed(r, 0));
		onUser(UrlConstants.URL_NEWS_FEED_PAGING, (a, r) -> newsFeed(r, intOf(r.core, "pageNumber", 0)));
		onUser(UrlConstants.URL_FRIENDS, (a, r) -> friends(a, r, 0));
		onUser(UrlConstants.URL_FRIENDS_PAGING, (a, r) -> friends(a, r, intOf(r.core, "pageNumber", 0)));
		onUser(UrlConstants.URL_ACTIVITY_USER_PROFILE, (a, r) -> activities(a, 0));
		onUser(UrlConstants.URL_ACTIVITY_USER_PROFILE_PAGINATION, (a, r) -> activities(a, intOf(r.core, "pageNumber", 0)));
		onUser(UrlConstants.URL_ACTIVITY_FRIEND_USER_PROFILE, this::otherProfile);
		onUser(UrlConstants.URL_ACTIVITY_FRIEND_USER_PROFILE_ACTIVITY, (a, r) -> otherActivities(r, 0));
		onUser(UrlConstants.URL_ACTIVITY_FRIEND_USER_PROFILE_ACTIVITY_PAGINATION,
				(a, r) -> otherActivities(r, intOf(r.core, "pageNumber", 0)));
		onUser(UrlConstants.URL_TOP_RATING, (a, r) -> topRatings(a, 0));
		onUser(UrlConstants.URL_TOP_RATING_PAGING, (a, r) -> topRatings(a, intOf(r.core, "pageNumber", 0)));
		onUser(UrlConstants.URL_TOP_INVITER, (a, r) -> topInviters(a, 0));
		onUser(UrlConstants.URL_TOP_INVITER_PAGING, (a, r) -> topInviters(a, intOf(r.core, "pageNumber", 0)));
		onUser(UrlConstants.URL_QUABEVEL_CARD, (a, r) -> card(a));
		onUser(UrlConstants.URL_CASH_OUT_MONEY_INFO, (a, r) -> cashOutInfo(a, EARN_MONEY));
		onUser(UrlConstants.URL_CASH_OUT_POINT_INFO, (a, r) -> cashOutInfo(a, EARN_POINT));
		onUser(UrlConstants.URL_CASH_OUT_SUBMIT_MONEY, (a, r) -> cashOutSubmit(a, r, EARN_MONEY));
		onUser(UrlConstants.URL_CASH_OUT_SUBMIT_POINT, (a, r) -> cashOutSubmit(a, r, EARN_POINT));
	}

	// ------------------------------------------------------------------ start, stop, test access

	/** Starts listening on 127.0.0.1:port with fresh data read from the data file. */
	public synchronized void start(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "server-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
		log("listening on http://127.0.0.1:" + port + "/");
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** The code of the last SMS the server would have sent to this phone number (no country code). */
	public synchronized String lastSmsCode(String phoneNumber) {
		return smsCodes.get(phoneNumber);
	}

	/** Adds an activated account directly and returns its token. */
	public synchronized String addUser(String countryCode, String phoneNumber, String userName, String md5Password) {
		return newAccount(countryCode, phoneNumber, userName, md5Password).token;
	}

	/** Sets a user's current money and points (what cash-out checks against). */
	public synchronized void setBalance(String userName, BigDecimal money, int points) {
		Account account = byUserName(userName);
		account.money = money;
		account.points = points;
	}

	/** Records that inviterUserName invited userName (as the profile data would), making them friends. */
	public synchronized void setInviter(String userName, String inviterUserName) {
		link(byUserName(userName), byUserName(inviterUserName));
	}

	/** Sets a user's names and city, as the personal information would. */
	public synchronized void setProfile(String userName, String firstName, String lastName, String city) {
		Account account = byUserName(userName);
		account.firstName = firstName;
		account.lastName = lastName;
		account.city = city;
	}

	/** Adds an ad (the JSON of an AdvertismentModel, adsImgUrl a file name under /img/). */
	public synchronized void addAd(String json) {
		addItem(ads, JsonParser.parseString(json).getAsJsonObject(), "adsImgUrl");
	}

	/** Adds a news item (the JSON of a NewsFeedModel, largeImgName a file name under /img/). */
	public synchronized void addNewsItem(String json) {
		addItem(newsItems, JsonParser.parseString(json).getAsJsonObject(), "largeImgName");
	}

	/** Names a user's profile photo and cover (null for none); the server serves an image under each name. */
	public synchronized void setImages(String userName, String photo, String cover) {
		Account account = byUserName(userName);
		account.photo = photo;
		account.cover = cover;
		generatedImages.add(photo);
		generatedImages.add(cover);
	}

	/** The Twitter access token the user's app uploaded last (null before any). */
	public synchronized String twitterToken(String userName) {
		return byUserName(userName).twitterToken;
	}

	/** Apps older than this version are told to update (1028). */
	public synchronized void setMinAppVersion(String version) {
		minAppVersion = version;
	}

	/**
	 * Command line: java -cp target/test-classes:target/classes:gson-2.10.1.jar standin.server.ServerStandIn [port]
	 * (port 8089 when none is given); run from the project root so that the data file is found.
	 */
	public static void main(String[] args) throws Exception {
		new ServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ data

	private void reset() throws IOException {
		accounts.clear();
		registrations.clear();
		smsCodes.clear();
		ads.clear();
		newsItems.clear();
		newsImpressions.clear();
		images.clear();
		generatedImages.clear();
		cashOuts.clear();
		moneyTypes.clear();
		pointTypes.clear();
		nextUserId = 1;
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		minAppVersion = data.get("minAppVersion").getAsString();
		for (JsonElement ad : data.getAsJsonArray("ads")) {
			addItem(ads, ad.getAsJsonObject(), "adsImgUrl");
		}
		for (JsonElement item : data.getAsJsonArray("newsItems")) {
			addItem(newsItems, item.getAsJsonObject(), "largeImgName");
		}
		for (JsonElement type : data.getAsJsonArray("moneyCashOutTypes")) {
			JsonObject t = type.getAsJsonObject();
			moneyTypes.put(t.get("typeId").getAsInt(), new String[] { t.get("typeName").getAsString(), null });
		}
		for (JsonElement type : data.getAsJsonArray("pointCashOutTypes")) {
			JsonObject t = type.getAsJsonObject();
			pointTypes.put(t.get("typeId").getAsInt(),
					new String[] { t.get("typeName").getAsString(), t.get("points").getAsString(), t.get("value").getAsString() });
		}
	}

	private void addItem(List<JsonObject> list, JsonObject item, String imageField) {
		list.add(item);
		if (item.has(imageField)) {
			generatedImages.add(item.get(imageField).getAsString());
		}
		if (item.has("middleImgName")) {
			generatedImages.add(item.get("middleImgName").getAsString());
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void on(String url, Endpoint endpoint) {
		endpoints.put(url, endpoint);
	}

	/** An endpoint that needs a valid token; any other token is answered with 1002. */
	private void onUser(String url, UserEndpoint endpoint) {
		endpoints.put(url, r -> {
			Account account = byToken(stringOf(r.core, "token"));
			return account == null ? error(MessageConstants.TOKEN_ERROR) : endpoint.answer(account, r);
		});
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String host = exchange.getRequestHeaders().getFirst("Host");
			if ("GET".equals(exchange.getRequestMethod())) {
				get(exchange, path);
				return;
			}
			Endpoint endpoint = endpoints.get(URLDecoder.decode(path.substring(1), "UTF-8"));
			if (endpoint == null) {
				send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request request = read(exchange);
			request.host = host;
			request.base = "http://" + host + "/";
			JsonObject answer;
			synchronized (this) {
				answer = endpoint.answer(request);
			}
			send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void get(HttpExchange exchange, String path) throws IOException {
		if (path.startsWith("/img/")) {
			String name = path.substring(5);
			byte[] image;
			synchronized (this) {
				image = images.get(name);
				if (image == null && generatedImages.contains(name)) {
					image = png(name.hashCode() & 0xFFFFFF);
				}
			}
			if (image == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
			}
			return;
		}
		String page = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
		send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads the form field "core", or the multipart parts "core" and "file". */
	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String core = null;
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
					.getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int headersStart = at + boundary.length + 2;
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
				int next = indexOf(body, boundary, headersStart);
				if (headersEnd < 0 || next < 0) {
					break;
				}
				String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				String name = headerParam(headers, "name");
				if (UrlConstants.PARAM_CORE_MODEL.equals(name)) {
					core = new String(content, StandardCharsets.UTF_8);
				} else if (UrlConstants.PARAM_FILE.equals(name)) {
					String fileName = headerParam(headers, "filename");
					request.fileName = fileName.substring(fileName.replace('\\', '/').lastIndexOf('/') + 1);
					request.file = content;
				}
				at = next;
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && UrlConstants.PARAM_CORE_MODEL.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
					core = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		request.core = core == null ? new JsonObject() : JsonParser.parseString(core).getAsJsonObject();
		return request;
	}

	private static String headerParam(String headers, String param) {
		int at = headers.indexOf(" " + param + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + param + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + param.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ version, registration, log-in

	private JsonObject checkAppVersion(Request r) {
		return compareVersions(stringOf(r.core, "appVersion"), minAppVersion) < 0
				? error(MessageConstants.APP_VERSION_INCORRECT) : ok();
	}

	private JsonObject register(Request r) {
		String countryCode = stringOf(r.core, "countryCode");
		String phoneNumber = stringOf(r.core, "phoneNumber");
		String userName = stringOf(r.core, "userName");
		if (byPhone(countryCode, phoneNumber) != null) {
			return error(MessageConstants.ALREADY_REGISTERED_PHONE_NUMBER);
		}
		if (userNameTaken(userName, countryCode + phoneNumber)) {
			return error(MessageConstants.ALREADY_REGISTERED_USER_NAME);
		}
		Registration registration = new Registration();
		registration.countryCode = countryCode;
		registration.phoneNumber = phoneNumber;
		registration.userName = userName;
		registration.password = stringOf(r.core, "password");
		registration.code = sendSms(countryCode, phoneNumber);
		registrations.put(countryCode + phoneNumber, registration);
		return codeAnswer(countryCode, phoneNumber, registration.code);
	}

	private JsonObject activation(Request r) {
		String countryCode = stringOf(r.core, "countryCode");
		String phoneNumber = stringOf(r.core, "phoneNumber");
		Registration registration = registrations.get(countryCode + phoneNumber);
		if (registration == null) {
			return error(byPhone(countryCode, phoneNumber) != null ? MessageConstants.ACTIVATION_CODE_USED
					: MessageConstants.NOT_FOUND_DATA_ERROR);
		}
		if (!md5(registration.code).equals(stringOf(r.core, "activationCode"))) {
			// a code the SMS no longer stands for counts as used
			return error(MessageConstants.ACTIVATION_CODE_USED);
		}
		if (userNameTaken(registration.userName, countryCode + phoneNumber)) {
			return error(MessageConstants.ALREADY_REGISTERED_USER_NAME);
		}
		registrations.remove(countryCode + phoneNumber);
		Account account = newAccount(countryCode, phoneNumber, registration.userName, registration.password);
		account.gcmRegistrationId = stringOf(r.core, "gcmRegistrationId");
		return ownProfile(account, r);
	}

	/** Sends the code again for a registration, or sends one to the new number of a signed-in user. */
	private JsonObject resendSms(Request r) {
		String countryCode = stringOf(r.core, "countryCode");
		String phoneNumber = stringOf(r.core, "phoneNumber");
		Registration registration = registrations.get(countryCode + phoneNumber);
		if (registration != null) {
			registration.code = sendSms(countryCode, phoneNumber);
			return codeAnswer(countryCode, phoneNumber, registration.code);
		}
		String token = stringOf(r.core, "token");
		Account account = byToken(token);
		if (account == null) {
			return error(token != null ? MessageConstants.TOKEN_ERROR : MessageConstants.NOT_FOUND_DATA_ERROR);
		}
		Account holder = byPhone(countryCode, phoneNumber);
		if (holder != null && holder != account) {
			return error(MessageConstants.ALREADY_REGISTERED_PHONE_NUMBER);
		}
		account.newCountryCode = countryCode;
		account.newPhoneNumber = phoneNumber;
		return codeAnswer(countryCode, phoneNumber, sendSms(countryCode, phoneNumber));
	}

	/** The new number was confirmed with the code sent by resendSms. */
	private JsonObject changePhoneNumber(Account account, Request r) {
		String phoneNumber = stringOf(r.core, "phoneNumber");
		if (account.newPhoneNumber == null || !account.newPhoneNumber.equals(phoneNumber)) {
			return error(MessageConstants.NOT_FOUND_DATA_ERROR);
		}
		Account holder = byPhone(account.newCountryCode, phoneNumber);
		if (holder != null && holder != account) {
			return error(MessageConstants.ALREADY_REGISTERED_PHONE_NUMBER);
		}
		account.countryCode = account.newCountryCode;
		account.phoneNumber = phoneNumber;
		account.newCountryCode = null;
		account.newPhoneNumber = null;
		JsonObject answer = ok();
		answer.addProperty("countryCode", account.countryCode);
		answer.addProperty("phoneNumber", account.phoneNumber);
		return answer;
	}

	private JsonObject login(Request r) {
		Account account = byPhone(stringOf(r.core, "countryCode"), stringOf(r.core, "phoneNumber"));
		if (account == null || !account.password.equals(stringOf(r.core, "password"))) {
			return error(MessageConstants.WRONG_PHONE_NUMBER_PASSWORD);
		}
		account.token = UUID.randomUUID().toString();
		account.gcmRegistrationId = stringOf(r.core, "gcmRegistrationId");
		return ownProfile(account, r);
	}

	/** Forgotten password, step 1: the SMS code for the reset. */
	private JsonObject resendActivation(Request r) {
		String countryCode = stringOf(r.core, "countryCode");
		String phoneNumber = stringOf(r.core, "phoneNumber");
		Account account = byPhone(countryCode, phoneNumber);
		if (account == null) {
			return error(MessageConstants.WRONG_PHONE_NUMBER_PASSWORD);
		}
		account.resetCode = sendSms(countryCode, phoneNumber);
		return codeAnswer(countryCode, phoneNumber, account.resetCode);
	}

	/** Forgotten password, step 2: the new password with the code; the old sessions end. */
	private JsonObject forgotPassword(Request r) {
		Account account = byPhone(stringOf(r.core, "countryCode"), stringOf(r.core, "phoneNumber"));
		if (account == null) {
			return error(MessageConstants.WRONG_PHONE_NUMBER_PASSWORD);
		}
		if (account.resetCode == null || !md5(account.resetCode).equals(stringOf(r.core, "activationCode"))) {
			return error(MessageConstants.ACTIVATION_CODE_USED);
		}
		account.resetCode = null;
		account.password = stringOf(r.core, "password");
		account.token = UUID.randomUUID().toString();
		JsonObject answer = ok();
		answer.addProperty("token", account.token);
		return answer;
	}

	private JsonObject changeUsername(Account account, Request r) {
		String userName = stringOf(r.core, "userName");
		if (userNameTaken(userName, account.countryCode + account.phoneNumber)) {
			return error(MessageConstants.ALREADY_REGISTERED_USER_NAME);
		}
		account.userName = userName;
		JsonObject answer = ok();
		answer.addProperty("userName", userName);
		return answer;
	}

	private JsonObject changePassword(Account account, Request r) {
		if (!account.password.equals(stringOf(r.core, "password"))) {
			return error(MessageConstants.OLD_PASSWORD_FAIL_ERROR);
		}
		account.password = stringOf(r.core, "newPassword");
		return ok();
	}

	private Account newAccount(String countryCode, String phoneNumber, String userName, String password) {
		Account account = new Account();
		account.id = nextUserId++;
		account.countryCode = countryCode;
		account.phoneNumber = phoneNumber;
		account.userName = userName;
		account.password = password;
		account.token = UUID.randomUUID().toString();
		account.card = String.format("4169%012d", account.id);
		accounts.add(account);
		return account;
	}

	private String sendSms(String countryCode, String phoneNumber) {
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phoneNumber, code);
		log("SMS to +" + countryCode + " " + phoneNumber + ": your code is " + code);
		return code;
	}

	private JsonObject codeAnswer(String countryCode, String phoneNumber, String code) {
		JsonObject answer = ok();
		answer.addProperty("countryCode", countryCode);
		answer.addProperty("phoneNumber", phoneNumber);
		answer.addProperty("activationCode", md5(code));
		return answer;
	}

	// ------------------------------------------------------------------ profile

	private JsonObject ownProfile(Account a, Request r) {
		JsonObject user = publicProfile(a, r);
		user.addProperty("token", a.token);
		user.addProperty("email", a.email);
		user.addProperty("birthday", a.birthday);
		user.addProperty("userGender", a.userGender);
		user.addProperty("virtualCard", a.card);
		user.addProperty("cityId", a.cityId);
		user.addProperty("inviterId", a.inviterId);
		user.addProperty("inviterUserName", a.inviterId == null ? null : byId(a.inviterId).userName);
		user.addProperty("profilePercent", profilePercent(a));
		user.addProperty("showPhoneNumber", a.showPhoneNumber);
		user.addProperty("switchValueCallAds", a.switchValueCallAds);
		user.addProperty("phoneNumber", a.phoneNumber);
		if (a.twitterToken != null) {
			JsonObject twitter = new JsonObject();
			twitter.addProperty("token", a.twitterToken);
			twitter.addProperty("tokenSecret", a.twitterTokenSecret);
			user.add("twitterModel", twitter);
		}
		return user;
	}

	/** What anyone may see of a user; the phone number only when the user shows it. */
	private JsonObject publicProfile(Account a, Request r) {
		JsonObject user = ok();
		user.addProperty("userId", a.id);
		user.addProperty("userName", a.userName);
		user.addProperty("firstName", a.firstName);
		user.addProperty("lastName", a.lastName);
		user.addProperty("totalBalace", a.money);
		user.addProperty("totalPoints", a.points);
		user.addProperty("country", a.country);
		user.addProperty("city", a.city);
		user.addProperty("friendCount", friendsOf(a).size());
		user.addProperty("showPhoneNumber", a.showPhoneNumber);
		user.addProperty("countryCode", a.countryCode);
		if (a.showPhoneNumber != 0) {
			user.addProperty("phoneNumber", a.phoneNumber);
		}
		user.addProperty("profilePhotoImg", a.photo);
		user.addProperty("profileCoverImg", a.cover);
		user.addProperty("imgDirectory", r.base + "img/");
		return user;
	}

	private JsonObject otherProfile(Account account, Request r) {
		Account other = byId(intOf(r.core, "coreId", 0));
		return other == null ? error(MessageConstants.NOT_FOUND_DATA_ERROR) : publicProfile(other, r);
	}

	private static int profilePercent(Account a) {
		Object[] fields = { a.firstName, a.lastName, a.email, a.birthday, a.userGender, a.city, a.photo, a.cover,
				a.inviterId, a.country };
		int filled = 0;
		for (Object field : fields) {
			if (field != null && !"".equals(field)) {
				filled++;
			}
		}
		return filled * 100 / fields.length;
	}

	/** Personal data and, once, the inviter (who then becomes a friend). */
	private JsonObject saveProfileData(Account a, Request r) {
		String email = stringOf(r.core, "email");
		if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error(MessageConstants.WRONG_EMAIL_ADDRESS);
		}
		String inviterUserName = stringOf(r.core, "inviterUserName");
		Account inviter = null;
		if (inviterUserName != null && !inviterUserName.isEmpty() && a.inviterId == null) {
			if (inviterUserName.equalsIgnoreCase(a.userName)) {
				return error(MessageConstants.INVITER_SAME_AS_USERNAME);
			}
			inviter = byUserName(inviterUserName);
			if (inviter == null) {
				return error(MessageConstants.NOT_FOUND_INVITER);
			}
		}
		a.firstName = stringOf(r.core, "firstName", a.firstName);
		a.lastName = stringOf(r.core, "lastName", a.lastName);
		a.email = stringOf(r.core, "email", a.email);
		a.birthday = stringOf(r.core, "birthday", a.birthday);
		a.country = stringOf(r.core, "country", a.country);
		a.city = stringOf(r.core, "city", a.city);
		if (r.core.has("userGender")) {
			a.userGender = intOf(r.core, "userGender", 0);
		}
		if (r.core.has("cityId")) {
			a.cityId = intOf(r.core, "cityId", 0);
		}
		if (inviter != null) {
			link(a, inviter);
		}
		return ownProfile(a, r);
	}

	/** The cities a profile can name, cityId 1, 2, ... in this order. */
	private static JsonObject cities() {
		JsonArray list = new JsonArray();
		for (int i = 0; i < CITIES.length; i++) {
			JsonObject city = new JsonObject();
			city.addProperty("cityId", i + 1);
			city.addProperty("city", CITIES[i]);
			list.add(city);
		}
		JsonObject answer = ok();
		answer.add("cityList", list);
		return answer;
	}

	/** The inviter and the invited become friends; each sees the other join in the activity list. */
	private void link(Account a, Account inviter) {
		a.inviterId = inviter.id;
		a.activities.add(0, friendActivity(inviter));
		inviter.activities.add(0, friendActivity(a));
	}

	private JsonObject uploadPhoto(Account a, Request r, boolean cover) {
		if (r.file == null) {
			return error(MessageConstants.NOT_FOUND_DATA_ERROR);
		}
		images.put(r.fileName, r.file);
		if (cover) {
			a.cover = r.fileName;
		} else {
			a.photo = r.fileName;
		}
		return ok();
	}

	private JsonObject uploadTwitterData(Account a, Request r) {
		JsonObject twitter = r.core.getAsJsonObject("twitterModel");
		if (twitter != null) {
			a.twitterToken = stringOf(twitter, "token");
			a.twitterTokenSecret = stringOf(twitter, "tokenSecret");
		}
		return ok();
	}

	// ------------------------------------------------------------------ friends, activities, rankings

	/** The inviter and everyone who named this user as inviter, in the order they joined. */
	private List<Account> friendsOf(Account a) {
		List<Account> friends = new ArrayList<Account>();
		for (Account other : accounts) {
			if ((a.inviterId != null && other.id == a.inviterId) || (other.inviterId != null && other.inviterId == a.id)) {
				friends.add(other);
			}
		}
		return friends;
	}

	private JsonObject friends(Account a, Request r, int from) {
		JsonArray list = new JsonArray();
		for (Account friend : page(friendsOf(a), from)) {
			JsonObject item = new JsonObject();
			item.addProperty("userId", friend.id);
			item.addProperty("userName", friend.userName);
			item.addProperty("firstName", friend.firstName);
			item.addProperty("lastName", friend.lastName);
			if (friend.showPhoneNumber != 0) {
				item.addProperty("phoneNumber", "+" + friend.countryCode + friend.phoneNumber);
			}
			if (friend.photo != null) {
				item.addProperty("profileImageUrl", r.base + "img/" + friend.photo);
			}
			list.add(item);
		}
		JsonObject answer = ok();
		answer.add("friendList", list);
		return answer;
	}

	private JsonObject activities(Account a, int from) {
		JsonArray list = new JsonArray();
		for (JsonObject activity : page(a.activities, from)) {
			list.add(activity);
		}
		JsonObject answer = ok();
		answer.add("activityList", list);
		return answer;
	}

	private JsonObject otherActivities(Request r, int from) {
		Account other = byId(intOf(r.core, "coreId", 0));
		return other == null ? error(MessageConstants.NOT_FOUND_DATA_ERROR) : activities(other, from);
	}

	private JsonObject friendActivity(Account friend) {
		JsonObject detail = new JsonObject();
		detail.addProperty("userId", friend.id);
		detail.addProperty("userName", friend.userName);
		detail.addProperty("firstName", friend.firstName);
		detail.addProperty("lastName", friend.lastName);
		detail.addProperty("operationDateStr", now());
		JsonObject activity = new JsonObject();
		activity.addProperty("activityStatus", 4);
		activity.add("activityFriendModelObj", detail);
		return activity;
	}

	private JsonObject topRatings(Account a, int from) {
		List<Account> ranked = new ArrayList<Account>(accounts);
		ranked.sort(Comparator.comparingInt((Account x) -> -x.totalPoint()).thenComparingInt(x -> x.id));
		JsonArray list = new JsonArray();
		for (Account user : page(ranked, from)) {
			list.add(ratingItem(user, ranked.indexOf(user) + 1));
		}
		JsonObject answer = ok();
		answer.add("topPointRatingList", list);
		if (from == 0) {
			answer.add("userRatingObj", ratingItem(a, ranked.indexOf(a) + 1));
		}
		return answer;
	}

	private static JsonObject ratingItem(Account user, int rank) {
		JsonObject item = new JsonObject();
		item.addProperty("userId", user.id);
		item.addProperty("userName", user.userName);
		item.addProperty("firstName", user.firstName);
		item.addProperty("lastName", user.lastName);
		item.addProperty("point", user.totalPoint());
		item.addProperty("ratingNumber", rank);
		return item;
	}

	private JsonObject topInviters(Account a, int from) {
		Map<Integer, Integer> invited = new HashMap<Integer, Integer>();
		for (Account user : accounts) {
			if (user.inviterId != null) {
				invited.merge(user.inviterId, 1, Integer::sum);
			}
		}
		List<Account> ranked = new ArrayList<Account>(accounts);
		ranked.sort(Comparator.comparingInt((Account x) -> -invited.getOrDefault(x.id, 0)).thenComparingInt(x -> x.id));
		JsonArray list = new JsonArray();
		for (Account user : page(ranked, from)) {
			list.add(inviteItem(user, invited.getOrDefault(user.id, 0), ranked.indexOf(user) + 1));
		}
		JsonObject answer = ok();
		answer.add("topInviteRatingList", list);
		if (from == 0) {
			answer.add("userRatingObj", inviteItem(a, invited.getOrDefault(a.id, 0), ranked.indexOf(a) + 1));
		}
		return answer;
	}

	private static JsonObject inviteItem(Account user, int invitedCount, int rank) {
		JsonObject item = new JsonObject();
		item.addProperty("userName", user.userName);
		item.addProperty("firstName", user.firstName);
		item.addProperty("lastName", user.lastName);
		item.addProperty("invitedCount", invitedCount);
		item.addProperty("ratingNumber", rank);
		return item;
	}

	// ------------------------------------------------------------------ ads, news feed, actions

	private JsonObject activeAds(Account a, Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject ad : ads) {
			JsonObject copy = ad.deepCopy();
			if (copy.has("adsImgUrl")) {
				copy.addProperty("adsImgUrl", r.base + "img/" + copy.get("adsImgUrl").getAsString());
			}
			withHost(copy, "actionMethodData", r);
			list.add(copy);
		}
		JsonObject answer = ok();
		answer.add("adsList", list);
		return answer;
	}

	/** The news items running today, highest priority first, a page from the given item on. */
	private JsonObject newsFeed(Request r, int from) {
		int today = today();
		List<JsonObject> running = new ArrayList<JsonObject>();
		for (JsonObject item : newsItems) {
			if (intOf(item, "newsfeedStartDate", 0) <= today && today <= intOf(item, "newsfeedEndDate", Integer.MAX_VALUE)) {
				running.add(item);
			}
		}
		running.sort(Comparator.comparingInt((JsonObject x) -> -intOf(x, "priority", 0))
				.thenComparingInt(x -> intOf(x, "newsfeedId", 0)));
		JsonArray list = new JsonArray();
		for (JsonObject item : page(running, from)) {
			JsonObject copy = item.deepCopy();
			copy.addProperty("newsFeedImgUrl", r.base + "img/");
			copy.addProperty("impressionCount", newsImpressions.getOrDefault(intOf(item, "newsfeedId", 0), 0));
			withHost(copy, "actionMethodData", r);
			withHost(copy, "pageLink", r);
			list.add(copy);
		}
		JsonObject answer = ok();
		answer.add("newsFedList", list);
		return answer;
	}

	/** Credits each known ad or news item seen or acted on; the inviter earns a tenth. */
	private JsonObject uploadActionInfo(Account a, Request r) {
		JsonArray actions = r.core.getAsJsonArray("actionInfoList");
		if (actions == null) {
			return ok();
		}
		for (JsonElement element : actions) {
			JsonObject action = element.getAsJsonObject();
			a.actions.add(action);
			int id = intOf(action, "adsId", 0);
			boolean call = intOf(action, "adsType", ADS_TYPE_CALL) == ADS_TYPE_CALL;
			JsonObject item = find(call ? ads : newsItems, call ? "id" : "newsfeedId", id);
			if (item == null) {
				continue;
			}
			boolean impression = intOf(action, "adsMethod", ADS_METHOD_IMPRESSION) == ADS_METHOD_IMPRESSION;
			if (!call && impression) {
				newsImpressions.merge(id, 1, Integer::sum);
			}
			BigDecimal money = impression ? IMPRESSION_MONEY : ACTION_MONEY;
			int points = impression ? IMPRESSION_POINTS : ACTION_POINTS;
			a.money = a.money.add(money);
			a.points += points;
			if (call) {
				a.callAdsMoney = a.callAdsMoney.add(money);
				a.callAdsPoint += points;
			} else {
				a.explorerMoney = a.explorerMoney.add(money);
				a.explorerPoint += points;
			}
			JsonObject detail = new JsonObject();
			detail.addProperty("name", stringOf(item, "title"));
			detail.addProperty("amount", money);
			detail.addProperty("operationDateStr", now());
			JsonObject activity = new JsonObject();
			activity.addProperty("activityStatus", 2);
			activity.add("activityCashBackModelObj", detail);
			a.activities.add(0, activity);
			if (a.inviterId != null) {
				Account inviter = byId(a.inviterId);
				BigDecimal share = money.divide(BigDecimal.TEN, 3, RoundingMode.DOWN);
				inviter.money = inviter.money.add(share);
				inviter.points += points / 10;
				if (call) {
					inviter.friendMoney = inviter.friendMoney.add(share);
					inviter.friendPoint += points / 10;
				} else {
					inviter.explorerFriendMoney = inviter.explorerFriendMoney.add(share);
					inviter.explorerFriendPoint += points / 10;
				}
			}
		}
		return ok();
	}

	private static void withHost(JsonObject item, String field, Request r) {
		if (item.has(field)) {
			item.addProperty(field, item.get(field).getAsString().replace("{host}", r.host));
		}
	}

	// ------------------------------------------------------------------ card and cash-out

	private JsonObject card(Account a) {
		JsonObject money = new JsonObject();
		money.addProperty("currentMoney", a.money);
		money.addProperty("callAdsMoney", a.callAdsMoney);
		money.addProperty("friendMoney", a.friendMoney);
		money.addProperty("explorerMoney", a.explorerMoney);
		money.addProperty("explorerFriendMoney", a.explorerFriendMoney);
		JsonObject point = new JsonObject();
		point.addProperty("currentPoint", a.points);
		point.addProperty("callAdsPoint", a.callAdsPoint);
		point.addProperty("friendPoint", a.friendPoint);
		point.addProperty("explorerPoint", a.explorerPoint);
		point.addProperty("explorerFriendPoint", a.explorerFriendPoint);
		JsonObject answer = ok();
		answer.addProperty("cardNumber", a.card);
		answer.add("moneyModelObject", money);
		answer.add("pointModelObject", point);
		return answer;
	}

	private JsonObject cashOutInfo(Account a, int earnType) {
		JsonObject answer = ok();
		JsonArray requests = new JsonArray();
		for (int i = cashOuts.size() - 1; i >= 0; i--) {
			CashOut c = cashOuts.get(i);
			if (c.userId == a.id && c.earnType == earnType) {
				JsonObject item = new JsonObject();
				item.addProperty("cashOutType", (earnType == EARN_MONEY ? moneyTypes : pointTypes).get(c.typeId)[0]);
				item.addProperty("operationDate", c.date);
				item.addProperty("amount", c.amount);
				item.addProperty("operationValue", c.value);
				item.addProperty("statusId", c.statusId);
				item.addProperty("statusName", "Pending");
				requests.add(item);
			}
		}
		answer.add("cashOutRequests", requests);
		JsonArray types = new JsonArray();
		for (Map.Entry<Integer, String[]> type : (earnType == EARN_MONEY ? moneyTypes : pointTypes).entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("typeId", type.getKey());
			item.addProperty("typeName", type.getValue()[0]);
			types.add(item);
		}
		answer.add("typeList", types);
		if (earnType == EARN_MONEY) {
			JsonObject balance = new JsonObject();
			balance.addProperty("currentMoney", a.money);
			balance.addProperty("cashOutMoney", a.cashOutMoney);
			balance.addProperty("pendingMoney", a.pendingMoney);
			balance.addProperty("totalMoney", a.money.add(a.cashOutMoney).add(a.pendingMoney));
			answer.add("userBalance", balance);
		} else {
			JsonObject balance = new JsonObject();
			balance.addProperty("currentPoint", a.points);
			balance.addProperty("cashOutPoint", a.cashOutPoint);
			balance.addProperty("pendingPoint", a.pendingPoint);
			balance.addProperty("totalPoint", a.points + a.cashOutPoint + a.pendingPoint);
			answer.add("userPoint", balance);
		}
		return answer;
	}

	/**
	 * A cash-out request: one pending request per way of payment; money between the start and the
	 * next limit and within the balance; points as the chosen type says and within the points held.
	 */
	private JsonObject cashOutSubmit(Account a, Request r, int earnType) {
		int typeId = intOf(r.core, "cashMethodId", 0);
		String[] type = (earnType == EARN_MONEY ? moneyTypes : pointTypes).get(typeId);
		if (type == null) {
			return error(MessageConstants.NOT_FOUND_DATA_ERROR);
		}
		for (CashOut c : cashOuts) {
			if (c.userId == a.id && c.earnType == earnType && c.typeId == typeId && c.statusId == CASH_OUT_PENDING) {
				return error(MessageConstants.SAME_TRANSACTION_PENDING_ERROR);
			}
		}
		CashOut cashOut = new CashOut();
		if (earnType == EARN_MONEY) {
			BigDecimal amount = r.core.has("amount") ? r.core.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
			if (amount.compareTo(CASH_OUT_MIN) < 0) {
				return error(MessageConstants.START_AMOUNT_LIMIT_ERROR);
			}
			if (amount.compareTo(CASH_OUT_MAX) > 0) {
				return error(MessageConstants.NEXT_AMOUNT_LIMIT_ERROR);
			}
			if (amount.compareTo(a.money) > 0) {
				return error(MessageConstants.CURRENT_AMOUNT_LIMIT_ERROR);
			}
			a.money = a.money.subtract(amount);
			a.pendingMoney = a.pendingMoney.add(amount);
			cashOut.amount = amount;
			cashOut.value = "$" + amount.setScale(2, RoundingMode.DOWN).toPlainString();
		} else {
			int points = Integer.parseInt(type[1]);
			if (points > a.points) {
				return error(MessageConstants.CURRENT_AMOUNT_LIMIT_ERROR);
			}
			a.points -= points;
			a.pendingPoint += points;
			cashOut.amount = new BigDecimal(points);
			cashOut.value = type[2];
		}
		cashOut.userId = a.id;
		cashOut.earnType = earnType;
		cashOut.typeId = typeId;
		cashOut.date = now();
		cashOuts.add(cashOut);
		JsonObject detail = new JsonObject();
		detail.addProperty("operationType", type[0]);
		detail.addProperty("cost", cashOut.amount);
		detail.addProperty("amount", earnType == EARN_MONEY ? cashOut.amount : new BigDecimal(cashOut.value.substring(1)));
		detail.addProperty("operationDateStr", cashOut.date);
		JsonObject activity = new JsonObject();
		activity.addProperty("activityStatus", 3);
		activity.add("activityCashOutModelObj", detail);
		a.activities.add(0, activity);
		return cashOutInfo(a, earnType);
	}

	// ------------------------------------------------------------------ helpers

	private Account byToken(String token) {
		for (Account a : accounts) {
			if (token != null && token.equals(a.token)) {
				return a;
			}
		}
		return null;
	}

	private Account byPhone(String countryCode, String phoneNumber) {
		for (Account a : accounts) {
			if (a.countryCode.equals(countryCode) && a.phoneNumber.equals(phoneNumber)) {
				return a;
			}
		}
		return null;
	}

	private Account byUserName(String userName) {
		for (Account a : accounts) {
			if (a.userName.equalsIgnoreCase(userName)) {
				return a;
			}
		}
		return null;
	}

	private Account byId(int id) {
		for (Account a : accounts) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** Taken by an account or by another phone's registration. */
	private boolean userNameTaken(String userName, String ownPhone) {
		Account holder = byUserName(userName);
		if (holder != null && !ownPhone.equals(holder.countryCode + holder.phoneNumber)) {
			return true;
		}
		for (Registration registration : registrations.values()) {
			if (registration.userName.equalsIgnoreCase(userName)
					&& !ownPhone.equals(registration.countryCode + registration.phoneNumber)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject find(List<JsonObject> items, String idField, int id) {
		for (JsonObject item : items) {
			if (intOf(item, idField, -1) == id) {
				return item;
			}
		}
		return null;
	}

	private static <T> List<T> page(List<T> list, int from) {
		return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
	}

	private static JsonObject ok() {
		return error(MessageConstants.SUCCESSFUL);
	}

	private static JsonObject error(int messageId) {
		JsonObject answer = new JsonObject();
		answer.addProperty("messageId", messageId);
		return answer;
	}

	private static String stringOf(JsonObject json, String field) {
		return stringOf(json, field, null);
	}

	private static String stringOf(JsonObject json, String field, String otherwise) {
		JsonElement value = json.get(field);
		return value == null || value.isJsonNull() ? otherwise : value.getAsString();
	}

	private static int intOf(JsonObject json, String field, int otherwise) {
		JsonElement value = json.get(field);
		return value == null || value.isJsonNull() ? otherwise : value.getAsInt();
	}

	/** Dotted versions compared part by part as numbers; a missing version is the oldest. */
	static int compareVersions(String version, String other) {
		if (version == null) {
			return -1;
		}
		String[] a = version.split("\\.");
		String[] b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int today() {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static void log(String text) {
		System.out.println("[server stand-in] " + text);
	}

	/** A small one-colour 32x32 PNG. */
	static byte[] png(int rgb) {
		int size = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buffer = new byte[8192];
		int length = deflater.deflate(buffer);
		deflater.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, data.length);
		out.writeBytes(name);
		out.writeBytes(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
