/*
 * Static helpers for the screens and services. They start the analytics and sign-out services,
 * hash the app signature and passwords, give dates as yyyyMMdd ints and epoch seconds, and lay out
 * ad content and profile images under the app's private files. They also format numbers and names,
 * hide the keyboard and check user input. Only clearAdsContent and its helper need an instance;
 * everything else is static. The file helpers create their directories as a side effect, so even a
 * plain lookup leaves an empty directory behind.
 */
package com.quabevel.operations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quabevel.activities.StartActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.services.GoogleAnalyticsSenderService;
import com.quabevel.services.SignoutService;
import com.brimetix.manadsclient.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and services. Dates travel as ints in the form yyyyMMdd (20150314),
 * in the device's time zone, both in the local database and in what the server sends (campaign
 * dates), so they compare as plain numbers.
 */
public class Utility {

	private static final String	ADS_DIRECTORY			= "ads";
	private static final String	ADS_CONTENT_FILE		= "content";
	private static final String	PROFILE_IMAGE_DIRECTORY	= "profile";

	/**
	 * Starts GoogleAnalyticsSenderService, which sends one "app view" hit for the screen.
	 */
	public static void sendGoogleAnalytics (String screenName, Context context) {
		Intent intent = new Intent(context, GoogleAnalyticsSenderService.class);
		// The extra's key comes from a string resource, so the service must read it with the same
		// resource.
		intent.putExtra(context.getResources().getString(R.string._B_ACTION_NAME), screenName);
		context.startService(intent);
	}

	/**
	 * Hands the value back as it is: nothing is decoded here.
	 */
	public static String decrypt (String value, String key) {
		return value;
	}

	/**
	 * SHA-1 of the app's signing certificate, Base64 encoded; null when the package can't be read.
	 */
	public static String getAppSignature (Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			// Only the first signing certificate is hashed.
			messageDigest.update(packageInfo.signatures[0].toByteArray());
			return Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
		} catch (PackageManager.NameNotFoundException ex) {
			return null;
		} catch (NoSuchAlgorithmException ex) {
			return null;
		}
	}

	/**
	 * Ends the session whose token the server refused (message 1002): the next launch routes to the
	 * start screen, SignoutService clears the stored user, ads and database, and the start screen
	 * replaces every open screen.
	 */
	public static void finishForToken (Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getResources().getString(
				R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		// commit writes synchronously, so the start route is stored before sign-out begins and
		// survives even if the app dies right after.
		sharedPreferences.edit().putString(activity.getResources().getString(R.string._SP_ROOTING_ACTIVITY),
				activity.getResources().getString(R.string._ROOTING_START_ACTIVITY)).commit();

		activity.startService(new Intent(activity, SignoutService.class));

		Intent intent = new Intent(activity, StartActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK; the pair drops every screen of the
		// task before the start screen opens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public static boolean isEmptyOrNull (String value) {
		// Only null and "" count as empty; " " does not.
		return value == null || value.length() == 0;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text (32 characters); passwords and activation codes travel
	 * in this form.
	 */
	public static String getMD5EncodedString (String text) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// text must not be null. UTF-8 makes the hash the same on every device.
			byte[] digest = messageDigest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits: -1
				// gives "ff", 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException ex) {
			return null;
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
	}

	/**
	 * Today as yyyyMMdd.
	 */
	public static int getDateAsInt () {
		return dateAsInt(Calendar.getInstance());
	}

	/**
	 * Yesterday as yyyyMMdd.
	 */
	public static int getPreviousDateAsInt () {
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls the month and year over: on 20150301 this gives 20150228.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return dateAsInt(calendar);
	}

	private static int dateAsInt (Calendar calendar) {
		// Locale.US keeps the digits ASCII, so parseInt works whatever the device language; 14
		// March 2015 gives 20150314.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime()));
	}

	/**
	 * The current date and time in seconds, so the difference of two values is a duration in
	 * seconds.
	 */
	public static long getDateWithHour () {
		// Integer division drops the milliseconds, so two calls within the same second return the
		// same value.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Directory of one ad's content under the app's files; created when missing.
	 */
	public static File getOutputAdsDir (Context context, int adsId) {
		File adsDir = new File(new File(context.getFilesDir(), ADS_DIRECTORY), Integer.toString(adsId));
		if (!adsDir.exists()) {
			adsDir.mkdirs();
		}
		return adsDir;
	}

	/**
	 * The image of an ad, shown on the call screens.
	 */
	public static File getOuputAdsContentFile (Context context, int adsId) {
		return new File(getOutputAdsDir(context, adsId), ADS_CONTENT_FILE);
	}

	/**
	 * A profile photo or cover under the app's files, by its file name; the directory is created
	 * when missing.
	 */
	public static File getOuputProfileImageFile (Context context, String fileName) {
		File profileDir = new File(context.getFilesDir(), PROFILE_IMAGE_DIRECTORY);
		if (!profileDir.exists()) {
			profileDir.mkdirs();
		}
		return new File(profileDir, fileName);
	}

	/**
	 * BusinessConstants.CLEAR_ADS deletes the content of the ad adsId; CLEAR_CORE deletes the
	 * content of every ad (adsId is not used).
	 */
	public boolean clearAdsContent (int adsId, Context context, int clearType) {
		// Every clearType other than CLEAR_CORE falls through to deleting the one ad.
		if (clearType == BusinessConstants.CLEAR_CORE) {
			return deleteRecursively(new File(context.getFilesDir(), ADS_DIRECTORY));
		}
		// getOutputAdsDir recreates a missing directory just before it is deleted, so clearing an
		// ad that has no content still returns true.
		return deleteRecursively(getOutputAdsDir(context, adsId));
	}

	private boolean deleteRecursively (File file) {
		// listFiles gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete removes only an empty directory. Their
				// results are not checked, but a child left behind makes the parent's delete fail.
				deleteRecursively(child);
			}
		}
		// True when the file is already gone or was deleted.
		return !file.exists() || file.delete();
	}

	/**
	 * The value rounded (half up) to scale decimals, in the DecimalFormat pattern, after the
	 * prefix: ("$", 1234.5, 2, "###,##0.00") gives "$1,234.50".
	 */
	public static String numberFormatter (String prefix, BigDecimal value, int scale, String pattern) {
		// Rounding first fixes the rule at half up, since DecimalFormat on its own rounds half
		// even: 2.345 at scale 2 gives 2.35 here, not 2.34. A pattern with fewer decimals than
		// scale rounds a second time, half even.
		return prefix + new DecimalFormat(pattern).format(value.setScale(scale, RoundingMode.HALF_UP));
	}

	/**
	 * As above for a number held in a text.
	 */
	public static String numberFormatter (String prefix, String value, int scale, String pattern) {
		// new BigDecimal(String) accepts no grouping commas, so "1,234" throws
		// NumberFormatException; null throws too.
		return numberFormatter(prefix, new BigDecimal(value), scale, pattern);
	}

	/**
	 * "first last", or the one that is not empty; "" when both are empty.
	 */
	public static String fullNameMaker (String firstName, String lastName) {
		StringBuilder fullName = new StringBuilder();
		// ("Ann", null) gives "Ann" and (null, "Lee") gives "Lee"; the space is added only when
		// both parts are present.
		if (!isEmptyOrNull(firstName)) {
			fullName.append(firstName);
		}
		if (!isEmptyOrNull(lastName)) {
			if (fullName.length() > 0) {
				fullName.append(" ");
			}
			fullName.append(lastName);
		}
		return fullName.toString();
	}

	/**
	 * Sets the drawable as the layout's background (setBackground exists from API 16 on).
	 */
	@SuppressWarnings("deprecation")
	public static void setRelativeLayoutBackground (RelativeLayout relativeLayout, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			relativeLayout.setBackground(drawable);
		} else {
			relativeLayout.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Hides the soft keyboard of the view that has the focus, if any.
	 */
	public static void hideSoftKeyboard (Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The focused view's window token names the window whose keyboard is hidden. Flag 0
			// hides it however it was opened.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyBoard (EditText editText, Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same as hideSoftKeyboard, but for a given field that need not have the focus.
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 3 to 20 characters: Latin letters, digits, "_" and ".".
	 */
	public static boolean isValidUsername (String username) {
		// matches needs the whole text to fit: "ab" fails on length, "a.b_c" passes and "ana
		// maria" fails on the space.
		return username != null && username.matches("[A-Za-z0-9_.]{3,20}");
	}

	/**
	 * At least 6 characters, no white space.
	 */
	public static boolean isValidPassword (String password) {
		// There is no upper length limit; "abc de1" fails on the space and "abcdef" passes.
		return password != null && password.matches("\\S{6,}");
	}

	/**
	 * The part of the title from start to end; a longer title is cut there and ends in "...".
	 */
	public static String correctNewsFeedTitle (String title, int start, int end) {
		// A title of 30 characters with start 0 and end 20 gives its first 20 characters plus
		// "...", 23 in all. A title of 20 or fewer is returned from start on, so a start past its
		// length throws.
		if (title.length() > end) {
			return title.substring(start, end) + "...";
		}
		return title.substring(start);
	}

	/**
	 * The first number in a cash-out type's name ("1,000 points" gives 1000); null when it has
	 * none.
	 */
	public static BigDecimal getAmountFromName (String name) {
		// Digits with grouping commas are taken as one number, so "1,000 points" matches "1,000".
		// A null name throws NullPointerException.
		Matcher matcher = Pattern.compile("[0-9][0-9,]*").matcher(name);
		if (matcher.find()) {
			// Commas are stripped before parsing, so "1,00,0" also reads as 1000.
			return new BigDecimal(matcher.group().replace(",", ""));
		}
		return null;
	}

	/**
	 * A cash-out amount must be a whole number: not empty, digits only.
	 */
	public static boolean checkCashOutSubmit (String amount) {
		// "0" and "007" pass, while "1.5", "-5" and " 5" fail; no range or upper limit is checked
		// here.
		return amount != null && amount.matches("[0-9]+");
	}

	public static boolean appInstalledOrNot (String packageName, Context context) {
		try {
			// Only whether the lookup throws matters; the PackageInfo is discarded.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}
}
