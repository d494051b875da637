/*
 * Runs the sign-up screen, where a user enters a country code, phone number, username and password
 * and sends them to the server. onCreate loads the parallel country arrays and picks a default
 * code from the SIM country. Touching the spinner opens CountryCodesActivity, and the code it
 * returns is written back through onActivityResult. The OK button checks the fields in a fixed
 * order and starts RegisterAsyncTask, which calls NetworkOperations.register off the UI thread. On
 * success with an activation code, the task saves the entered values to SharedPreferences and
 * moves on to ActivationActivity.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quabevel.constants.MessageConstants;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.LoginAndRegistrationModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * defaultCountryCode holds the code without a "+" and is kept in step with the country-code text
 * field and the spinner selection.
 */
public class RegisterActivity extends ActionBarActivity {

	private Button buttonRegisterActivityOk;
	private EditText editTextRegisterActivityCountryCode;
	private EditText editTextRegisterActivityPhoneNumber;
	private Spinner spinnerRegisterActivityCountryCodes;
	private Activity activity;
	private ArrayList<String> countryCodes,countryNames;
	private String defaultCountryCode;
	private RegisterAsyncTask registerAsyncTask;
	private EditText editTextRegisterActivityUsername;
	private EditText editTextRegisterActivityPassword;
	private EditText editTextRegisterActivityPasswordConfirm;
	
	/**
	 * Reports the screen name from _SN_NEWS_FEED_REGISTER_ACTIVITY on every start, so it is sent
	 * again each time the activity returns to the foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources()
				.getString(R.string._SN_NEWS_FEED_REGISTER_ACTIVITY), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		activity = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// populate countries list
		String[] arrayCountryCodes = getResources().getStringArray(
				R.array.array_country_codes);
		String[] arrayCountryNames = getResources().getStringArray(
				R.array.array_country_names);
		String[] arrayCountryIsoCodes = getResources().getStringArray(
				R.array.array_country_iso);
		countryCodes = new ArrayList<String>();
		countryNames = new ArrayList<String>();
		List<String> countryIso = new ArrayList<String>();
		// The three resource arrays are read as parallel lists indexed by the code array's length.
		// The name and ISO arrays must be at least that long, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < arrayCountryCodes.length; i++) {
			countryCodes.add(arrayCountryCodes[i]);
			countryNames.add(arrayCountryNames[i]);
			countryIso.add(arrayCountryIsoCodes[i]);
		}
		// SET DEFAULT COUNTRY
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getSimCountryIso is compared as returned, so it only matches an entry written the same
		// way in array_country_iso. If it is null or not listed, the ISO at index 1 of the
		// resource array is used instead.
		String countryISO = null;
		// fall back when there is no SIM country or it is not in the list
		if (telephonyManager.getSimCountryIso() == null
				|| countryIso.indexOf(telephonyManager.getSimCountryIso()) < 0) {
			countryISO = arrayCountryIsoCodes[1];

		} else {
			countryISO = telephonyManager.getSimCountryIso();

		}
		// Maps ISO to dialling code through the shared index. For example, if the ISO is found at
		// position 5, the code at position 5 of countryCodes becomes the default.
		defaultCountryCode = (countryCodes.get(countryIso.indexOf(countryISO)));
		// The code and name lists are rebuilt from the same arrays, so indices into countryCodes
		// still match the resource order that the spinner selection relies on.
		countryCodes = new ArrayList<String>();
		countryNames = new ArrayList<String>();
		for (int i = 0; i < arrayCountryCodes.length; i++) {
			countryCodes.add(arrayCountryCodes[i]);
			countryNames.add(arrayCountryNames[i]);
		}
		buttonRegisterActivityOk = (Button) findViewById(R.id.buttonRegisterActivityOk);
		buttonRegisterActivityOk.setOnClickListener(new CustomOnClickListener());
		spinnerRegisterActivityCountryCodes = (Spinner) findViewById(R.id.spinnerCountryCodes);
		spinnerRegisterActivityCountryCodes
				.setOnTouchListener(new CustomOnTouchListener(this));
		// The spinner index is found by looking up the code string. If a code appears twice in the
		// array, the first position wins.
		spinnerRegisterActivityCountryCodes.setSelection(countryCodes
				.indexOf(defaultCountryCode));
		editTextRegisterActivityCountryCode = (EditText) findViewById(R.id.editTextCountryCode);
		// The "+" prefix written here and in onActivityResult is what the substring(1) calls in
		// the click handler and in onPostExecute strip off.
		editTextRegisterActivityCountryCode.setText("+" + defaultCountryCode);
		editTextRegisterActivityPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		editTextRegisterActivityUsername = (EditText) findViewById(R.id.editTextRegisterActivityUsername);
		editTextRegisterActivityPassword = (EditText) findViewById(R.id.editTextRegisterActivityPassword);
		editTextRegisterActivityPasswordConfirm = (EditText) findViewById(R.id.editTextRegisterActivityPasswordConfirmation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The match is made on resultCode, not requestCode, against the integer parsed from
		// _RESPONSE_FROM_COUNTRIES_ACTIVITY. For a match, data must carry the selected code under
		// _B_SELECTED_COUNTRY_CODE.
		if (resultCode == Integer.parseInt(getResources().getString(
				R.string._RESPONSE_FROM_COUNTRIES_ACTIVITY))) {
			Bundle bundle = data.getExtras();
			String selectedCountryCode = bundle.getString(getResources()
					.getString(R.string._B_SELECTED_COUNTRY_CODE));
			defaultCountryCode = selectedCountryCode;
			editTextRegisterActivityCountryCode.setText("+"
					+ selectedCountryCode);
			spinnerRegisterActivityCountryCodes.setSelection(countryCodes
					.indexOf(selectedCountryCode));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Re-enables the spinner that CustomOnTouchListener disabled before launching
	 * CountryCodesActivity, so it can be touched again after the user comes back.
	 */
	@Override
	protected void onResume() {
		spinnerRegisterActivityCountryCodes.setEnabled(true);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a running registration when the activity is destroyed. onPostExecute also checks
		// isCancelled before it touches the UI.
		if (registerAsyncTask != null && registerAsyncTask.isCancelled()==false) {
			registerAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonRegisterActivityOk:
				Utility.hideSoftKeyboard(activity);
				// The checks run in order and stop at the first failure, each showing its own
				// message. A match between password and confirmation is only tested after both the
				// username and password have passed Utility's checks.
				if ((editTextRegisterActivityPhoneNumber.getText().toString()
						.trim()).length() == 0) {
					InformativeDialog infoDialog = new InformativeDialog(
							MessageConstants.EMPTY_PHONE_NUMBER);
					infoDialog.show(getSupportFragmentManager(), "");
				} else if ((editTextRegisterActivityUsername.getText()
						.toString().trim()).length() == 0) {
					InformativeDialog infoDialog = new InformativeDialog(
							MessageConstants.EMPTY_USERNAME);
					infoDialog.show(getSupportFragmentManager(), "");
				} else if (Utility.isValidUsername(editTextRegisterActivityUsername.getText().toString().trim())==false) {
					InformativeDialog infoDialog = new InformativeDialog(
							MessageConstants.INVALID_USERNAME);
					infoDialog.show(getSupportFragmentManager(), "");
				} else if ((editTextRegisterActivityPassword.getText()
						.toString().trim()).length() == 0) {
					InformativeDialog infoDialog = new InformativeDialog(
							MessageConstants.EMPTY_PASSWORD);
					infoDialog.show(getSupportFragmentManager(), "");
				} else if (Utility.isValidPassword(editTextRegisterActivityPassword.getText().toString().trim())==false) {
					InformativeDialog infoDialog = new InformativeDialog(
							MessageConstants.INVALID_PASSWORD);
					infoDialog.show(getSupportFragmentManager(), "");
				}  else if (!editTextRegisterActivityPassword.getText()
						.toString()
						.trim()
						.equals(editTextRegisterActivityPasswordConfirm
								.getText().toString().trim())) {
					InformativeDialog infoDialog = new InformativeDialog(
							MessageConstants.PASSWORD_DOES_NOT_MATCH);
					infoDialog.show(getSupportFragmentManager(), "");
				}else {
					LoginAndRegistrationModel loginAndRegistrationModel = new LoginAndRegistrationModel();
					// Assumes the field starts with the "+" written by this activity. substring(1)
					// drops that first character, and throws if the field is empty.
					loginAndRegistrationModel.setCountryCode(editTextRegisterActivityCountryCode.getText().toString().trim().substring(1));
					loginAndRegistrationModel.setPhoneNumber(editTextRegisterActivityPhoneNumber.getText().toString().trim());
					// The hash is taken from the confirmation field. This gives the same text as
					// the password field, because the previous branch required the two to be
					// equal.
					loginAndRegistrationModel.setPassword(Utility.getMD5EncodedString(editTextRegisterActivityPasswordConfirm.getText().toString().trim()));
					loginAndRegistrationModel.setUserName(editTextRegisterActivityUsername.getText().toString().trim());
					// Each valid click makes a new task. The field keeps only the latest one, so
					// onDestroy cancels only that task.
					registerAsyncTask = new RegisterAsyncTask(activity);
					registerAsyncTask.execute(loginAndRegistrationModel);
				}
				break;
			default:
				break;
			}
		}

	}

	private class CustomOnTouchListener implements View.OnTouchListener {

		private Activity activity;

		public CustomOnTouchListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.spinnerCountryCodes:
				spinnerRegisterActivityCountryCodes.setEnabled( false);
				Intent intent = new Intent(activity,
						CountryCodesActivity.class);
				activity.startActivityForResult(intent, Integer
						.parseInt(getResources().getString(
								R.string._REQUEST_DEFAULT)));
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Up navigation starts StartActivity and finishes this screen, then still passes the item to
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	private class RegisterAsyncTask extends
			AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {

		private Activity activity;
		private LoadingDialog loadingDialog;

		public RegisterAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog();
			loadingDialog.show(getSupportFragmentManager(), "");
			super.onPreExecute();
		}

		@Override
		protected LoginAndRegistrationModel doInBackground(
				LoginAndRegistrationModel... params) {
			// Runs on a worker thread. Whatever register returns, null included, is passed
			// unchanged to onPostExecute.
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.register(params[0]);
		}

		@Override
		protected void onPostExecute(LoginAndRegistrationModel result) {
			super.onPostExecute(result);
			if (isCancelled() == false) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// A null result or null message ID counts as SERVER_ERROR_1. A non-successful ID
				// is shown through InformativeDialog's int constructor. A success with an empty
				// activation code closes the loading dialog and does nothing else.
				if (result != null && result.getMessageId() != null) {
					if (result
							.getMessageId()
							.intValue() == MessageConstants.SUCCESSFUL) {
						if (Utility
								.isEmptyOrNull(result.getActivationCode()) == false) {
							SharedPreferences pref = getSharedPreferences(
									getResources().getString(
											R.string._SP_QUABEVEL),
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString(
									getResources().getString(
											R.string._SP_ACTIVATION_CODE),
									result.getActivationCode());
							// Country code, phone number, password hash and username are read
							// again from the fields when the task completes, not from the model
							// that was sent. The stored values therefore reflect any edits made
							// while the request was running.
							editor.putString(
									getResources().getString(
											R.string._SP_COUNTRY_CODE),
									editTextRegisterActivityCountryCode
											.getText().toString().trim()
											.substring(1));
							editor.putString(
									getResources().getString(
											R.string._SP_PHONE_NUMBER),
									editTextRegisterActivityPhoneNumber
											.getText().toString().trim());
							editor.putString(
									getResources().getString(
											R.string._SP_PASSWORD),
									Utility.getMD5EncodedString(editTextRegisterActivityPasswordConfirm.getText().toString().trim()));
							editor.putString(
									getResources().getString(
											R.string._SP_USERNAME),
									editTextRegisterActivityUsername
											.getText().toString().trim());
							// Stores the _ROOTING_ACTIVATION_ACTIVITY string under the
							// _SP_ROOTING_ACTIVITY key, next to the credentials.
							editor.putString(
									getResources().getString(
											R.string._SP_ROOTING_ACTIVITY),
									getResources().getString(
											R.string._ROOTING_ACTIVATION_ACTIVITY));
							// commit writes synchronously, so the saved values are on disk before
							// ActivationActivity starts.
							editor.commit();
							Bundle bundle = new Bundle();
							// Passes the integer parsed from _REQUEST_FROM_REGISTRATION under the
							// _B_REQUEST key to ActivationActivity.
							bundle.putInt(
									getResources().getString(
											R.string._B_REQUEST),
									Integer.parseInt(getResources().getString(
											R.string._REQUEST_FROM_REGISTRATION)));
							Intent intent = new Intent(activity,
									ActivationActivity.class);
							intent.putExtras(bundle);
							activity.startActivity(intent);
							activity.finish();
						}
					} else {
						InformativeDialog errorDialog = new InformativeDialog(
								(result.getMessageId().intValue()));
						errorDialog.show(getSupportFragmentManager(), "");
					}
				} else {
					InformativeDialog errorDialog = new InformativeDialog(
							MessageConstants.SERVER_ERROR_1);
					errorDialog.show(getSupportFragmentManager(), "");
				}
			}
		}

	}

}
