/*
 * Splash screen that, on creation, applies the saved language as the default locale, schedules a
 * daily repeating broadcast to EndDateAlarmReceiver that carries the expire-check hour and minute,
 * and shows a splash image chosen by SIM country. Each onResume cancels any earlier routing task
 * and starts a new one. The task stores a GCM registration id in shared preferences if none is
 * saved, then asks the server for an app-version check. When it completes, it reads a stored
 * routing key, which defaults to the start screen. A version check reporting APP_VERSION_INCORRECT
 * overrides that key with the force-update screen. The task then starts the matching activity and
 * finishes this one.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.quabevel.receivers.EndDateAlarmReceiver;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Splash screen that schedules the end date alarm and routes the user to the next activity
 */
public class RootActivity extends Activity {

	/**
	 * Language code read from shared preferences in onCreate, "en" when nothing is saved.
	 */
	private String language;
	private AlarmManager campaignEndDateAlarmManager;
	private PendingIntent pendingIntent;
	/**
	 * The routing task currently in flight; replaced on every onResume and cancelled in onDestroy.
	 */
	private GcmGenerateAsynchTask gcmGenerateAsynchTask;

	@Override
	protected void onStart() {
		super.onStart();
		// GOOGLE ANALYTICS
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_ROOT_ACTIVITY), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Extras travel to EndDateAlarmReceiver inside the pending intent, so the receiver sees
		// the same hour and minute the alarm is scheduled for below.
		Bundle parameters = new Bundle();

		// Set Expire Hours, Minutes
		parameters.putInt(getResources().getString(R.string._B_EXPIRE_HOUR), BusinessConstants.CHEKING_EXPIRE_ADS_HOUR);
		parameters.putInt(getResources().getString(R.string._B_EXPIRE_MINUTE), BusinessConstants.CHEKING_EXPIRE_ADS_MINUTE);

		// set the language of the application
		SharedPreferences sp = getSharedPreferences(getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		language = sp.getString(getString(R.string._SP_LANGUAGE), "en");
		// The locale is pushed into the base context's resources before setContentView, so strings
		// and drawables loaded for the layout follow the saved language; Locale.setDefault also
		// changes locale-dependent formatting for the rest of the process.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());

		// Set Date time for expire check
		campaignEndDateAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent myIntent = new Intent(RootActivity.this, EndDateAlarmReceiver.class);
		myIntent.putExtras(parameters);
		// Request code 0 with FLAG_CANCEL_CURRENT means each launch cancels the earlier pending
		// intent for this receiver and creates a fresh one carrying the current extras.
		pendingIntent = PendingIntent.getBroadcast(RootActivity.this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Target is today at the check hour and minute, keeping the current seconds and
		// milliseconds. If the check time were 03:00 and the app opened at 14:20, today's 03:00 is
		// already past, so one day is added and the first trigger is 03:00 tomorrow; opened at
		// 02:10 it stays today.
		Calendar calendarAlarm = Calendar.getInstance();
		calendarAlarm.setTimeInMillis(System.currentTimeMillis());
		calendarAlarm.set(Calendar.HOUR_OF_DAY, BusinessConstants.CHEKING_EXPIRE_ADS_HOUR);
		calendarAlarm.set(Calendar.MINUTE, BusinessConstants.CHEKING_EXPIRE_ADS_MINUTE);
		if (calendarAlarm.getTimeInMillis() < System.currentTimeMillis()) {
			calendarAlarm.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Inexact repeating lets the system batch deliveries, so the receiver runs roughly once a
		// day near that time rather than exactly on it; RTC_WAKEUP wakes the device for it.
		campaignEndDateAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_root);

		ImageView imageViewSplashScreen = (ImageView) findViewById(R.id.imageViewSplashScreen);

		Picasso.with(this).load(R.drawable.background_start_activity_az).into(imageViewSplashScreen);

		// Only the first entry of array_country_iso is checked, by exact string equality with the
		// SIM's country code; a null code or any other value uses the default image.
		String[] arrayCountryIso = getResources().getStringArray(R.array.array_country_iso);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryIsoCode = telManager.getSimCountryIso();

		// if the SIM country is the first listed country open azerbaijani version
		if (countryIsoCode != null && countryIsoCode.equals(arrayCountryIso[0])) {
			Picasso.with(this).load(R.drawable.background_start_activity_az).into(imageViewSplashScreen);
		}
		else {
			Picasso.with(this).load(R.drawable.background_start_activity).into(imageViewSplashScreen);
		}
	}

	@Override
	protected void onDestroy() {
		if (gcmGenerateAsynchTask != null && !gcmGenerateAsynchTask.isCancelled()) {
			gcmGenerateAsynchTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Cancelling the previous task first means only the newest task can navigate when the user
		// leaves and returns before it finishes.
		if (gcmGenerateAsynchTask != null && !gcmGenerateAsynchTask.isCancelled()) {
			gcmGenerateAsynchTask.cancel(true);
		}
		gcmGenerateAsynchTask = new GcmGenerateAsynchTask(this);
		gcmGenerateAsynchTask.execute();

		super.onResume();
	}

	/**
	 * This AsyncTask to check for existence of gcm registration
	 * and if not exist makes it
	 * after complete this operations it check app version and after that
	 * opens user to login page or main activity
	 */
	private class GcmGenerateAsynchTask extends AsyncTask<Void, Void, CoreModel> {

		/**
		 * Activity used to read preferences and as the context for the intents built in
		 * onPostExecute.
		 */
		private Activity activity;

		public GcmGenerateAsynchTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected CoreModel doInBackground(Void... params) {

			// Check whether registration id exist and if not exist make it
			SharedPreferences sp = activity.getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			// The id is cached in preferences. Registration is attempted only when it is absent,
			// and an IOException leaves it absent, so the next launch tries again.
			String registrationId = sp.getString(getResources().getString(R.string._SP_GCM_REG_ID), null);

			if (registrationId == null) {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					if (gcm != null) {
						String regId = gcm.register(Utility.decrypt("", Utility.getAppSignature(activity)));
						if (regId != null) {
							// commit writes synchronously, which is acceptable here because
							// doInBackground runs off the UI thread.
							sp.edit().putString(getResources().getString(R.string._SP_GCM_REG_ID), regId).commit();
						}
					}
				}
				catch (IOException e) {
				}
			}

			// If the version check throws, coreModel is the empty model created below, or null if
			// NetworkOperations could not be built. onPostExecute accepts either and only forces
			// an update when the message id matches APP_VERSION_INCORRECT.
			CoreModel coreModel = null;
			try {
				NetworkOperations networkOperations = new NetworkOperations(activity);
				coreModel = new CoreModel();
				coreModel = networkOperations.checkAppVersion(coreModel);

			}
			catch (Exception e) {
			}
			return coreModel;
		}

		@Override
		protected void onPostExecute(CoreModel coreModel) {
			// Runs on the UI thread; a task cancelled by onResume or onDestroy must not start
			// another screen.
			if (!isCancelled()) {
				Intent intent = null;
				Bundle args = null;
				SharedPreferences sp = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
				// Route key saved in preferences by other screens; the start screen is used when
				// none is stored.
				String request = sp.getString(getResources().getString(R.string._SP_ROOTING_ACTIVITY), getResources().getString(R.string._ROOTING_START_ACTIVITY));

				// A failed version check wins over whatever route was stored.
				if (coreModel != null && coreModel.getMessageId() != null && coreModel.getMessageId() == MessageConstants.APP_VERSION_INCORRECT) {
					request = getResources().getString(R.string._ROOTING_FORCE_UPDATE_ACTIVITY);
				}

				if (request.equals(getResources().getString(R.string._ROOTING_START_ACTIVITY))) {
					intent = new Intent(activity, StartActivity.class);
				}
				else if (request.equals(getResources().getString(R.string._ROOTING_MAIN_ACTIVITY))) {
					// Main, activation, user-details and forgot-password screens receive
					// _B_REQUEST set to _REQUEST_FROM_ROOT parsed as an int, so that string
					// resource must hold integer text or parseInt throws NumberFormatException.
					args = new Bundle();
					args.putInt(getResources().getString(R.string._B_REQUEST), Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT)));
					intent = new Intent(activity, MainActivity.class);
					intent.putExtras(args);
				}
				else if (request.equals(getResources().getString(R.string._ROOTING_ACTIVATION_ACTIVITY))) {
					args = new Bundle();
					args.putInt(getResources().getString(R.string._B_REQUEST), Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT)));
					intent = new Intent(activity, ActivationActivity.class);
					intent.putExtras(args);
				}
				else if (request.equals(getResources().getString(R.string._ROOTING_USER_FULL_INFO_DETAILS_ACTIVITY))) {
					args = new Bundle();
					args.putInt(getResources().getString(R.string._B_REQUEST), Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT)));
					intent = new Intent(activity, UserInformationDetails.class);
					intent.putExtras(args);
				}
				else if (request.equals(getResources().getString(R.string._ROOTING_FORGOT_PASSWORD_ACTIVITY))) {
					args = new Bundle();
					args.putInt(getResources().getString(R.string._B_REQUEST), Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT)));
					intent = new Intent(activity, ForgotPasswordActivity.class);
					intent.putExtras(args);
				}
				else if (request.equals(getResources().getString(R.string._ROOTING_FORCE_UPDATE_ACTIVITY))) {
					intent = new Intent(activity, ActivityUpdateApp.class);
				}

				// A stored key that matches no branch leaves intent null, so the splash stays on
				// screen without navigating.
				if (intent != null) {
					startActivity(intent);
					// Finishing removes the splash from the back stack, so Back from the next
					// screen does not return here.
					finish();
				}
			}
			super.onPostExecute(coreModel);
		}
	}

}
