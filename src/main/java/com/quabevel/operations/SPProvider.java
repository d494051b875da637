/*
 * Stores the signed-in user's profile in one shared preferences file and reads it back, and fills
 * the request fields common to every CoreModel. saveUserModel writes only the fields the caller
 * set, so a later partial save keeps earlier values. loadUserModel always builds a complete
 * UserModel, with defaults for absent keys. The numbers are stored as strings and parsed back into
 * Integer, BigDecimal and int values on load, so whatever is written must parse in that form.
 */
package com.quabevel.operations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.models.TwitterModel;
import com.quabevel.models.UserModel;
import com.brimetix.manadsclient.R;

import java.math.BigDecimal;

/**
 * Reads and writes the user profile in the shared preferences file named by _SP_QUABEVEL. Numeric
 * fields are stored as strings and parsed back on load.
 */
public class SPProvider {

	private Context		context;
	private Resources	resources;

	/**
	 * Resources are fetched once here and used to look up every preference key name.
	 */
	public SPProvider(Context context) {
		this.context = context;
		resources = this.context.getResources();
	}

	/**
	 * Static, so callers can stamp any object before sending it. A CoreModel gets the stored token
	 * (null when none is saved), the app version string, the signature from Utility and the
	 * language code of the device locale. Any other object, or null, is returned unchanged. The
	 * object is changed in place and returned, not copied.
	 */
	public static Object initializeObject (Object object, Context context) {
		CoreModel coreModel = null;
		if (object instanceof CoreModel) {
			coreModel = (CoreModel) object;
		}
		if (coreModel != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(
					R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			coreModel.setToken(sharedPreferences.getString(context.getResources().getString(R.string._SP_TOKEN), null));
			coreModel.setAppVersion(context.getResources().getString(R.string._APP_VERSION));
			coreModel.setAppSignature(Utility.getAppSignature(context));
			coreModel.setSysLang(context.getResources().getConfiguration().locale.getLanguage());
		}
		return coreModel != null ? coreModel : object;
	}

	/**
	 * All changes go into one editor and are applied by a single synchronous commit at the end,
	 * whose result is ignored. Each field is written only when non-null, so a null leaves the
	 * stored value untouched.
	 */
	public void saveUserModel (UserModel userModel) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(resources.getString(R.string._SP_QUABEVEL),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (userModel.getToken() != null) {
			editor.putString(resources.getString(R.string._SP_TOKEN), userModel.getToken());
		}
		if (userModel.getUserId() != null) {
			// Integer fields are stored as decimal strings: user id 42 is saved as "42" and read
			// back by Integer.parseInt.
			editor.putString(resources.getString(R.string._SP_USERID), Integer.toString(userModel.getUserId()));
		}
		if (userModel.getUserName() != null) {
			editor.putString(resources.getString(R.string._SP_USERNAME), userModel.getUserName());
		}
		if (userModel.getFirstName() != null) {
			editor.putString(resources.getString(R.string._SP_FIRST_NAME), userModel.getFirstName());
		}
		if (userModel.getLastName() != null) {
			editor.putString(resources.getString(R.string._SP_LAST_NAME), userModel.getLastName());
		}
		if (userModel.getEmail() != null) {
			editor.putString(resources.getString(R.string._SP_EMAIL), userModel.getEmail());
		}
		if (userModel.getBirthday() != null) {
			// Stored through toString, and loadUserModel passes that string straight back to
			// setBirthday.
			editor.putString(resources.getString(R.string._SP_BIRTHDAY), userModel.getBirthday().toString());
		}
		if (userModel.getUserGender() != null) {
			editor.putString(resources.getString(R.string._SP_USER_GENDER_CODE), Integer.toString(userModel
					.getUserGender()));
		}
		if (userModel.getVirtualCard() != null) {
			editor.putString(resources.getString(R.string._SP_VIRTUAL_CARD), userModel.getVirtualCard());
		}
		if (userModel.getTotalBalace() != null) {
			// The balance text must be something new BigDecimal accepts when loading, such as
			// "12.50".
			editor.putString(resources.getString(R.string._SP_BALANCE), userModel.getTotalBalace().toString());
		}
		if (userModel.getTotalPoints() != null) {
			// Points are written from a long but loaded with Integer.parseInt, so a load succeeds
			// only for values within int range, up to 2147483647.
			editor.putString(resources.getString(R.string._SP_POINTS), Long.toString(userModel.getTotalPoints()));
		}
		if (userModel.getCountry() != null) {
			editor.putString(resources.getString(R.string._SP_COUNTRY), userModel.getCountry());
		}
		// City is the one field cleared when null: an empty string replaces any stored city,
		// matching the load default.
		if (userModel.getCity() != null) {
			editor.putString(resources.getString(R.string._SP_CITY_NAME), userModel.getCity());
		} else {
			editor.putString(resources.getString(R.string._SP_CITY_NAME), "");
		}
		if (userModel.getCityId() != null) {
			editor.putString(resources.getString(R.string._SP_CITY_ID), Integer.toString(userModel.getCityId()));
		}
		if (userModel.getInviterUserName() != null) {
			editor.putString(resources.getString(R.string._SP_INVITER_USERNAME), userModel.getInviterUserName());
		}
		if (userModel.getInviterId() != null) {
			editor.putString(resources.getString(R.string._SP_INVITER_ID), Integer.toString(userModel.getInviterId()));
		}
		if (userModel.getFriendCount() != null) {
			editor.putString(resources.getString(R.string._SP_FRIENDS_COUNT), Integer.toString(userModel
					.getFriendCount()));
		}
		if (userModel.getProfilePercent() != null) {
			editor.putString(resources.getString(R.string._SP_PROFILE_PERCENTAGE), Integer.toString(userModel
					.getProfilePercent()));
		}
		if (userModel.getShowPhoneNumber() != null) {
			editor.putString(resources.getString(R.string._SP_SHOW_NUMBER_STATUS), Integer.toString(userModel
					.getShowPhoneNumber()));
		}
		if (userModel.getSwitchValueCallAds() != null) {
			editor.putString(resources.getString(R.string._SP_ADS_SERVICE_CALL_STATUS), Integer.toString(userModel
					.getSwitchValueCallAds()));
		}
		if (userModel.getCountryCode() != null) {
			editor.putString(resources.getString(R.string._SP_COUNTRY_CODE), userModel.getCountryCode());
		}
		if (userModel.getPhoneNumber() != null) {
			editor.putString(resources.getString(R.string._SP_PHONE_NUMBER), userModel.getPhoneNumber());
		}
		if (userModel.getProfilePhotoImg() != null) {
			editor.putString(resources.getString(R.string._SP_USER_PHOTO), userModel.getProfilePhotoImg());
			// Saving a photo path also marks the photo as synced; the cover below does the same
			// under its own key.
			editor.putInt(resources.getString(R.string._SP_USER_PHOTO_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_DONE);
		}
		if (userModel.getProfileCoverImg() != null) {
			editor.putString(resources.getString(R.string._SP_USER_COVER), userModel.getProfileCoverImg());
			editor.putInt(resources.getString(R.string._SP_USER_COVER_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_DONE);
		}
		if (userModel.getImgDirectory() != null) {
			editor.putString(resources.getString(R.string._SP_USER_PROFILE_IMG_DIRECTORY), userModel.getImgDirectory());
		}
		// Token and secret are written separately, so either can be updated alone; a null
		// TwitterModel leaves both stored values as they are.
		if (userModel.getTwitterModel() != null) {
			if (userModel.getTwitterModel().getToken() != null) {
				editor.putString(context.getResources().getString(R.string._SP_TWITT_TOKEN), userModel
						.getTwitterModel().getToken());
			}
			if (userModel.getTwitterModel().getTokenSecret() != null) {
				editor.putString(context.getResources().getString(R.string._SP_TWITT_TOKEN_SECRET), userModel
						.getTwitterModel().getTokenSecret());
			}
		}

		editor.commit();
	}

	/**
	 * Missing keys fall back to defaults: id, city, inviter, friends, profile percent, balance and
	 * points become 0; gender, phone visibility and call-ads switch become 1. A stored value that
	 * is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	public UserModel loadUserModel () {
		// A fresh object is built on every call; nothing is cached between loads.
		UserModel userModel = new UserModel();

		SharedPreferences sharedPreferences = context.getSharedPreferences(resources.getString(R.string._SP_QUABEVEL),
				Context.MODE_PRIVATE);

		// Token, birthday, photo, cover, image directory and the Twitter strings default to null;
		// the other text fields default to an empty string.
		userModel.setToken(sharedPreferences.getString(resources.getString(R.string._SP_TOKEN), null));
		userModel.setUserId(Integer.parseInt(sharedPreferences.getString(resources.getString(R.string._SP_USERID),
				"0")));
		userModel.setUserName(sharedPreferences.getString(resources.getString(R.string._SP_USERNAME),
				""));
		userModel.setFirstName(sharedPreferences.getString(resources.getString(R.string._SP_FIRST_NAME), ""));
		userModel.setLastName(sharedPreferences.getString(resources.getString(R.string._SP_LAST_NAME), ""));
		userModel.setEmail(sharedPreferences.getString(resources.getString(R.string._SP_EMAIL), ""));
		userModel.setBirthday(sharedPreferences.getString(resources.getString(R.string._SP_BIRTHDAY), null));
		userModel.setUserGender(Integer.parseInt(sharedPreferences.getString(resources
				.getString(R.string._SP_USER_GENDER_CODE), "1")));
		userModel.setVirtualCard(sharedPreferences.getString(resources.getString(R.string._SP_VIRTUAL_CARD), ""));
		userModel.setFriendCount(Integer.parseInt(sharedPreferences.getString(resources
				.getString(R.string._SP_FRIENDS_COUNT), "0")));
		userModel.setProfilePercent(Integer.parseInt(sharedPreferences.getString(resources
				.getString(R.string._SP_PROFILE_PERCENTAGE), "0")));
		// new BigDecimal also throws NumberFormatException for text it cannot parse, so the whole
		// load fails rather than returning a partial model.
		userModel.setTotalBalace(new BigDecimal(sharedPreferences.getString(resources.getString(R.string._SP_BALANCE),
				"0")));
		userModel.setTotalPoints(Integer.parseInt(sharedPreferences.getString(resources
				.getString(R.string._SP_POINTS), "0")));
		userModel.setCountry(sharedPreferences.getString(resources.getString(R.string._SP_COUNTRY), ""));
		userModel.setCity(sharedPreferences.getString(resources.getString(R.string._SP_CITY_NAME), ""));
		userModel.setCityId(Integer.parseInt(sharedPreferences.getString(resources.getString(R.string._SP_CITY_ID),
				"0")));
		userModel.setInviterId(Integer.parseInt(sharedPreferences.getString(resources.getString(R.string._SP_INVITER_ID),
				"0")));
		userModel.setInviterUserName(sharedPreferences.getString(resources.getString(R.string._SP_INVITER_USERNAME),
				""));
		userModel.setShowPhoneNumber(Integer.parseInt(sharedPreferences.getString(resources
				.getString(R.string._SP_SHOW_NUMBER_STATUS), Integer.toString(BusinessConstants.SHOW_MY_NUMBER_ON))));
		userModel.setSwitchValueCallAds(Integer.parseInt(sharedPreferences.getString(resources
				.getString(R.string._SP_ADS_SERVICE_CALL_STATUS), Integer.toString(BusinessConstants.CALL_ADS_SWITCH_ON))));
		userModel.setCountryCode(sharedPreferences.getString(resources.getString(R.string._SP_COUNTRY_CODE), ""));
		userModel.setPhoneNumber(sharedPreferences.getString(resources.getString(R.string._SP_PHONE_NUMBER), ""));
		userModel.setProfilePhotoImg(sharedPreferences.getString(resources.getString(R.string._SP_USER_PHOTO), null));
		userModel.setProfileCoverImg(sharedPreferences.getString(resources.getString(R.string._SP_USER_COVER), null));
		userModel.setImgDirectory(sharedPreferences.getString(
				resources.getString(R.string._SP_USER_PROFILE_IMG_DIRECTORY), null));
		// The TwitterModel is always attached, even when both token and secret are null, so
		// getTwitterModel on a loaded model never returns null.
		TwitterModel twitterModel = new TwitterModel();
		String token = sharedPreferences.getString(context.getResources().getString(R.string._SP_TWITT_TOKEN), null);
		String tokenSecret = sharedPreferences.getString(context.getResources().getString(
				R.string._SP_TWITT_TOKEN_SECRET), null);

		twitterModel.setToken(token);
		twitterModel.setTokenSecret(tokenSecret);
		userModel.setTwitterModel(twitterModel);
		return userModel;
	}
}
