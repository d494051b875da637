/*
 * Sends every request the app makes and turns each answer into a model. Each public request method
 * names an endpoint and a result class and hands them to post. post checks the network, stamps the
 * request through SPProvider.initializeObject, opens the connection with openPost, writes the form
 * body and lets readAnswer parse the reply. Any failure along the way becomes a fresh result model
 * that failure fills with a message id. uploadUserPhoto takes the same path with a multipart body;
 * the image downloads skip the stamp and return raw bytes or null. All calls block on the network,
 * so they belong off the main thread.
 */
package com.quabevel.operations;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.constants.UrlConstants;
import com.quabevel.models.ActionInfoModelArrayList;
import com.quabevel.models.ActivityModelArrayList;
import com.quabevel.models.AdvertismentModelArrayList;
import com.quabevel.models.CashOutMoneyModel;
import com.quabevel.models.CashOutPointModel;
import com.quabevel.models.CashOutSubmitModel;
import com.quabevel.models.CityModelArrayList;
import com.quabevel.models.CoreModel;
import com.quabevel.models.FriendsModelArrayList;
import com.quabevel.models.LoginAndRegistrationModel;
import com.quabevel.models.NewsFeedModelArrayList;
import com.quabevel.models.PagingModel;
import com.quabevel.models.RatingFacebookModel;
import com.quabevel.models.RatingInviteModelArrayList;
import com.quabevel.models.RatingPointModelArrayList;
import com.quabevel.models.TransportableList;
import com.quabevel.models.UserModel;
import com.quabevel.models.VirtualCardModel;
import com.brimetix.manadsclient.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Talks to the server. A request is an HTTP POST to the _SERVER_URL resource followed by the
 * URL-encoded UrlConstants value of its endpoint, with the form field "core" holding the request
 * model as JSON (after SPProvider.initializeObject has added token, app version, signature and
 * language); the answer is the JSON of the result model. When no answer can be had, the result
 * model carries the app's own message id instead: 1 no active network, 2 the server can't be
 * reached, 7 the server answered with an HTTP error, 6 the answer could not be read.
 */
public class NetworkOperations {

	/**
	 * Supplies the server address and request-code resources, the connectivity service and the
	 * app's files directory; shared by all calls.
	 */
	private Context	context;
	/**
	 * One Gson instance serves every call; it keeps no per-call state.
	 */
	private Gson	gson	= new Gson();

	public NetworkOperations(Context context) {
		this.context = context;
	}

	public CoreModel checkAppVersion (CoreModel coreModel) {
		return post(UrlConstants.URL_CHECK_APP_VERSION, coreModel, CoreModel.class);
	}

	public UserModel login (LoginAndRegistrationModel model) {
		// Log-in answers with the whole profile, while register answers only with registration
		// data. The class passed decides which fields Gson fills.
		return post(UrlConstants.URL_LOGIN, model, UserModel.class);
	}

	public LoginAndRegistrationModel register (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_REGISTER, model, LoginAndRegistrationModel.class);
	}

	public UserModel activation (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_ACTIVATION, model, UserModel.class);
	}

	public LoginAndRegistrationModel resendSms (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_RESEND_SMS, model, LoginAndRegistrationModel.class);
	}

	public LoginAndRegistrationModel resendActivation (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_RESEND_ACTIVATION, model, LoginAndRegistrationModel.class);
	}

	public UserModel forgotPassword (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_FORGOT_PASSWORD, model, UserModel.class);
	}

	public LoginAndRegistrationModel changePassword (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_CHANGE_PASSWORD, model, LoginAndRegistrationModel.class);
	}

	public LoginAndRegistrationModel changeUsername (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_CHANGE_USERNAME, model, LoginAndRegistrationModel.class);
	}

	public LoginAndRegistrationModel changePhoneNumber (LoginAndRegistrationModel model) {
		return post(UrlConstants.URL_CHANGE_PHONENUMBER, model, LoginAndRegistrationModel.class);
	}

	/** coreId: 1 shows the phone number to others, 0 hides it. */
	public CoreModel changeShowPhoneNumber (CoreModel coreModel) {
		return post(UrlConstants.URL_CHANGE_SHOW_PHONENUMBER, coreModel, CoreModel.class);
	}

	/** coreId: 1 turns call ads on, 0 off. */
	public CoreModel changeCallAdsSwitch (CoreModel coreModel) {
		return post(UrlConstants.URL_CHANGE_CALL_ADS_SWITCH, coreModel, CoreModel.class);
	}

	/** The signed-in user's own profile, by token. */
	public UserModel updateUserProfileData (CoreModel coreModel) {
		return post(UrlConstants.URL_PROFILE_BY_TOKEN, coreModel, UserModel.class);
	}

	/** The cities the user can choose in the personal information. */
	public CityModelArrayList loadCities (CoreModel coreModel) {
		return post(UrlConstants.URL_LOAD_CITIES, coreModel, CityModelArrayList.class);
	}

	/** Saves the personal information; the answer is the whole profile. */
	public UserModel saveProfileData (UserModel userModel) {
		return post(UrlConstants.URL_SAVE_PROFILE_DATA, userModel, UserModel.class);
	}

	public ActivityModelArrayList getUserProfileActivityList (CoreModel coreModel) {
		return post(UrlConstants.URL_ACTIVITY_USER_PROFILE, coreModel, ActivityModelArrayList.class);
	}

	/**
	 * Follow-up pages take a PagingModel in place of a plain CoreModel; the same pairing holds for
	 * the other paging endpoints below.
	 */
	public ActivityModelArrayList getUserProfileActivityListPagination (PagingModel pagingModel) {
		return post(UrlConstants.URL_ACTIVITY_USER_PROFILE_PAGINATION, pagingModel, ActivityModelArrayList.class);
	}

	/** coreId: the friend's user id. */
	public UserModel getFriendUserProfileActivityModel (CoreModel coreModel) {
		return post(UrlConstants.URL_ACTIVITY_FRIEND_USER_PROFILE, coreModel, UserModel.class);
	}

	public ActivityModelArrayList getFriendUserProfileActivityList (CoreModel coreModel) {
		return post(UrlConstants.URL_ACTIVITY_FRIEND_USER_PROFILE_ACTIVITY, coreModel, ActivityModelArrayList.class);
	}

	public ActivityModelArrayList getFriendsUserProfileActivityListPagination (PagingModel pagingModel) {
		return post(UrlConstants.URL_ACTIVITY_FRIEND_USER_PROFILE_ACTIVITY_PAGINATION, pagingModel,
				ActivityModelArrayList.class);
	}

	public NewsFeedModelArrayList getNewsFeed (CoreModel coreModel) {
		return post(UrlConstants.URL_NEWS_FEED, coreModel, NewsFeedModelArrayList.class);
	}

	public NewsFeedModelArrayList getNewsFeedPaging (PagingModel pagingModel) {
		return post(UrlConstants.URL_NEWS_FEED_PAGING, pagingModel, NewsFeedModelArrayList.class);
	}

	public FriendsModelArrayList getTopFriends (CoreModel coreModel) {
		return post(UrlConstants.URL_FRIENDS, coreModel, FriendsModelArrayList.class);
	}

	public FriendsModelArrayList getTopFriendsPagination (PagingModel pagingModel) {
		return post(UrlConstants.URL_FRIENDS_PAGING, pagingModel, FriendsModelArrayList.class);
	}

	public RatingPointModelArrayList getTopRatings (CoreModel coreModel) {
		return post(UrlConstants.URL_TOP_RATING, coreModel, RatingPointModelArrayList.class);
	}

	public RatingPointModelArrayList getTopRatingsPagination (PagingModel pagingModel) {
		return post(UrlConstants.URL_TOP_RATING_PAGING, pagingModel, RatingPointModelArrayList.class);
	}

	public RatingInviteModelArrayList getRatingInvitesModel (CoreModel coreModel) {
		return post(UrlConstants.URL_TOP_INVITER, coreModel, RatingInviteModelArrayList.class);
	}

	public RatingInviteModelArrayList getRatingInvitesModelPaging (PagingModel pagingModel) {
		return post(UrlConstants.URL_TOP_INVITER_PAGING, pagingModel, RatingInviteModelArrayList.class);
	}

	/**
	 * The server has no endpoint for Facebook ratings, so the answer is an empty result (its list
	 * is null, which the caller reads as "nothing to show").
	 */
	public TransportableList<RatingFacebookModel> getRatingFacebookModel (CoreModel coreModel) {
		return new TransportableList<RatingFacebookModel>();
	}

	public CashOutMoneyModel getCashOutMoney (CoreModel coreModel) {
		return post(UrlConstants.URL_CASH_OUT_MONEY_INFO, coreModel, CashOutMoneyModel.class);
	}

	public CashOutPointModel getCashOutPoint (CoreModel coreModel) {
		return post(UrlConstants.URL_CASH_OUT_POINT_INFO, coreModel, CashOutPointModel.class);
	}

	public CashOutMoneyModel submitCashOutMoney (CashOutSubmitModel cashOutSubmitModel) {
		return post(UrlConstants.URL_CASH_OUT_SUBMIT_MONEY, cashOutSubmitModel, CashOutMoneyModel.class);
	}

	public CashOutPointModel submitCashOutPoint (CashOutSubmitModel cashOutSubmitModel) {
		return post(UrlConstants.URL_CASH_OUT_SUBMIT_POINT, cashOutSubmitModel, CashOutPointModel.class);
	}

	public VirtualCardModel getManandsCard (CoreModel coreModel) {
		return post(UrlConstants.URL_QUABEVEL_CARD, coreModel, VirtualCardModel.class);
	}

	public AdvertismentModelArrayList getActiveAds (CoreModel coreModel) {
		return post(UrlConstants.URL_ACTIVE_ADS, coreModel, AdvertismentModelArrayList.class);
	}

	public CoreModel uploadActionInfoModelArrayList (ActionInfoModelArrayList actionInfoModelArrayList) {
		return post(UrlConstants.URL_UPLOAD_ACTION_INFO, actionInfoModelArrayList, CoreModel.class);
	}

	public CoreModel uploadTwitterData (UserModel userModel) {
		return post(UrlConstants.URL_UPLOAD_TWITTER_DATA, userModel, CoreModel.class);
	}

	/**
	 * Uploads the profile photo, or the cover when requestCode is _REQUEST_CHANGE_USER_COVER, as a
	 * multipart form with the parts "file" (the image, under its file name) and "core".
	 */
	public CoreModel uploadUserPhoto (CoreModel coreModel, File file, int requestCode) {
		String endpoint = UrlConstants.URL_UPLOAD_PHOTO;
		// The request code is compared with an integer kept as a string resource; parseInt throws
		// NumberFormatException if that resource is not a number.
		if (requestCode == Integer.parseInt(context.getResources().getString(R.string._REQUEST_CHANGE_USER_COVER))) {
			endpoint = UrlConstants.URL_UPLOAD_COVER_PHOTO;
		}
		// Checked after the endpoint is chosen but before anything is stamped or opened, so no
		// connection is attempted without a network.
		if (!isConnected()) {
			return failure(CoreModel.class, MessageConstants.NO_INTERNET_CONNECTION);
		}
		// Must come before gson.toJson below, or the stamped fields would be missing from the JSON
		// part.
		SPProvider.initializeObject(coreModel, context);
		// A random UUID is practically certain not to occur in the JSON part or the image bytes,
		// so it can safely separate them.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection connection = null;
		try {
			connection = openPost(endpoint, "multipart/form-data; boundary=" + boundary);
			OutputStream outputStream = connection.getOutputStream();
			// Writes the JSON part and then the headers of the file part. Each part starts with
			// two dashes plus the boundary, and a blank line (CRLF CRLF) separates its headers
			// from its content.
			outputStream.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + UrlConstants.PARAM_CORE_MODEL + "\"\r\n"
					+ "Content-Type: application/json; charset=UTF-8\r\n\r\n"
					+ gson.toJson(coreModel) + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + UrlConstants.PARAM_FILE + "\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream fileStream = new FileInputStream(file);
			// The raw image bytes follow the file part's headers directly.
			copy(fileStream, outputStream);
			fileStream.close();
			// The CRLF ends the file content and the two trailing dashes mark the last boundary;
			// without them the server cannot tell where the file stops.
			outputStream.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			outputStream.close();
			return readAnswer(connection, CoreModel.class);
		} catch (IOException ex) {
			// Any I/O error while opening, writing or reading, timeouts included, ends up here.
			return failure(CoreModel.class, MessageConstants.NO_NETWORK_CONNECTION);
		} finally {
			// disconnect is called on every path, also after a successful read.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The bytes of an image the server named (its directory + file name); null when it can't be
	 * had.
	 */
	public byte[] downloadsImgContent (String url) {
		HttpURLConnection connection = null;
		try {
			// Unlike post, no network check runs first. With no network the connection fails and
			// the IOException branch returns null.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(BusinessConstants.CONNECTION_TIMEOUT);
			connection.setReadTimeout(BusinessConstants.BUSINESS_DATA_TIMEOUT);
			// Any status other than 200 gives null, the same as an I/O error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The whole image is held in memory before it is returned.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream inputStream = connection.getInputStream();
			copy(inputStream, bytes);
			inputStream.close();
			return bytes.toByteArray();
		} catch (IOException ex) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Saves the ad's image to Utility.getOuputAdsContentFile; true when it was saved.
	 */
	public boolean downloadAdsContent (String url, Integer adsId) {
		byte[] content = downloadsImgContent(url);
		// An empty download is treated like a failed one, so no empty file is written.
		if (content == null || content.length == 0) {
			return false;
		}
		try {
			// Utility creates the ad's directory if it is missing; FileOutputStream replaces any
			// earlier content of the same ad.
			FileOutputStream fileOutputStream = new FileOutputStream(Utility.getOuputAdsContentFile(context, adsId));
			fileOutputStream.write(content);
			fileOutputStream.close();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Generic over the result class, so each public method gets its own model type back, either
	 * parsed from the answer or built by failure.
	 */
	private <T extends CoreModel> T post (String endpoint, CoreModel requestModel, Class<T> resultClass) {
		if (!isConnected()) {
			return failure(resultClass, MessageConstants.NO_INTERNET_CONNECTION);
		}
		// Runs before the JSON is built, so whatever it sets on the model is sent.
		SPProvider.initializeObject(requestModel, context);
		HttpURLConnection connection = null;
		try {
			connection = openPost(endpoint, "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream outputStream = connection.getOutputStream();
			// The form body has a single field holding the URL-encoded JSON. For example, the JSON
			// {"a":1} is sent as %7B%22a%22%3A1%7D after the field name and "=".
			outputStream.write((UrlConstants.PARAM_CORE_MODEL + "=" + URLEncoder.encode(gson.toJson(requestModel),
					"UTF-8")).getBytes("UTF-8"));
			outputStream.close();
			return readAnswer(connection, resultClass);
		} catch (IOException ex) {
			// getResponseCode in readAnswer can throw as well, so an unreachable server and a
			// dropped answer both get this message.
			return failure(resultClass, MessageConstants.NO_NETWORK_CONNECTION);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private HttpURLConnection openPost (String endpoint, String contentType) throws IOException {
		// The endpoint is URL-encoded as a whole before it is appended, so a "/" in it would
		// become %2F and a space "+". The server address resource must therefore end exactly where
		// the endpoint begins.
		URL url = new URL(context.getResources().getString(R.string._SERVER_URL) + URLEncoder.encode(endpoint, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(BusinessConstants.CONNECTION_TIMEOUT);
		connection.setReadTimeout(BusinessConstants.BUSINESS_DATA_TIMEOUT);
		connection.setRequestMethod("POST");
		// Needed before getOutputStream, which otherwise refuses to send a body.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		return connection;
	}

	private <T extends CoreModel> T readAnswer (HttpURLConnection connection, Class<T> resultClass) throws IOException {
		// Only 200 counts as an answer; any other status yields a failure model without the body
		// being read.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return failure(resultClass, MessageConstants.SERVER_CONNECTION_PROBLEM);
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		InputStream inputStream = connection.getInputStream();
		copy(inputStream, answer);
		inputStream.close();
		try {
			// An empty body or a JSON null makes Gson return null rather than a model, so callers
			// can receive null from here.
			return gson.fromJson(answer.toString("UTF-8"), resultClass);
		} catch (JsonParseException ex) {
			// Only malformed JSON lands here; an I/O error while reading goes up to the caller's
			// IOException branch.
			return failure(resultClass, MessageConstants.EXCEPTION_ERROR);
		}
	}

	private boolean isConnected () {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only tells whether the device has a connected network; whether the server answers shows
		// only when the request is made.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Builds an empty result of the wanted class with just the message id set, so callers read
	 * errors from the same model type as answers.
	 */
	private <T extends CoreModel> T failure (Class<T> resultClass, int messageId) {
		try {
			// Needs a public no-argument constructor in the result class.
			T model = resultClass.newInstance();
			model.setMessageId(messageId);
			return model;
		} catch (InstantiationException ex) {
			// Without such a constructor the failure is reported as null rather than as a model.
			return null;
		} catch (IllegalAccessException ex) {
			return null;
		}
	}

	private static void copy (InputStream inputStream, OutputStream outputStream) throws IOException {
		// Copies at most 8192 bytes per read and writes only the count actually read. For example,
		// 20000 bytes can arrive as 8192, 8192 and 3616.
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 only at the end of the stream; a short read does not mean the end.
		while ((count = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, count);
		}
	}
}
