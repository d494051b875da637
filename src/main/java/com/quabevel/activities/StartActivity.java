/*
 * Entry screen offering login and sign-up. On creation it picks a background image by SIM country
 * and attaches one shared click listener to both buttons. The listener opens LoginActivity or
 * RegisterActivity according to the clicked view's id.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

/**
 * This is the Activity class that shows start and sign in buttons and 
 * take user to login activity or signup activity respectively
 */
public class StartActivity extends Activity {
	// LogIn and SignUp Buttons
	private Button buttonLogIn;
	private Button buttonSignUp;

	@Override
	protected void onStart() {
		super.onStart();
		// GOOGLE ANALYTICS
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_START_ACTIVITY), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window features are requested before setContentView, which Android requires.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_start);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStart);

		// Same check as the splash: only the first array entry is compared, and a null SIM code
		// falls to the default background.
		String[] arrayCountryIso = getResources().getStringArray(R.array.array_country_iso);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryIsoCode = telManager.getSimCountryIso();

		// if the SIM country is the first listed country open azerbaijani version
		if (countryIsoCode != null && countryIsoCode.equals(arrayCountryIso[0])) {
			Utility.setRelativeLayoutBackground(relativeLayout, getResources().getDrawable(R.drawable.background_start_activity_az));
		}
		else {
			Utility.setRelativeLayoutBackground(relativeLayout, getResources().getDrawable(R.drawable.background_start_activity));
		}

		buttonLogIn = (Button) findViewById(R.id.buttonStartActivityLogin);
		buttonLogIn.setOnClickListener(new CustomOnClickListener(this));
		buttonSignUp = (Button) findViewById(R.id.buttonStartActivitySignup);
		buttonSignUp.setOnClickListener(new CustomOnClickListener(this));
	}

	/**
	 * One listener class serves both buttons and dispatches on the view id; any other id matches
	 * no case and does nothing.
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		private Activity activity;

		public CustomOnClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.buttonStartActivitySignup:
					// Open RegisterActivity view
					Intent returnIntentSignup = new Intent(activity, RegisterActivity.class);
					// This activity is not finished, so Back from the register or login screen
					// returns here.
					activity.startActivity(returnIntentSignup);
					break;

				case R.id.buttonStartActivityLogin:
					// Open LoginActivity view
					Intent returnIntentLogin = new Intent(activity, LoginActivity.class);
					activity.startActivity(returnIntentLogin);
					break;
			}

		}

	}
}
