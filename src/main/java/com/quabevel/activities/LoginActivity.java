/*
 * Runs the phone-number login screen. The user picks a country code through a separate picker
 * activity, and the login button MD5-hashes the password and sends the credentials to the server.
 * Before logging in, the click handler registers with GCM if no registration id is cached yet,
 * then chains into the login task. The forgot-password link collects a phone number through a
 * dialog, and setPhoneNumber then starts the activation-resend task. A successful login or resend
 * writes state to the shared preferences file, starts the next screen and finishes this one.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabevel.constants.MessageConstants;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.fragments.PhoneNumberDialog;
import com.quabevel.interfaces.IPhoneNumberListener;
import com.quabevel.models.LoginAndRegistrationModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.SPProvider;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LoginActivity extends ActionBarActivity implements IPhoneNumberListener {
	private Activity				activity;
	private Spinner					spinnerLoginActivityCountryCodes;
	private Button					buttonLoginActivityLogin;
	private TextView				buttonLoginActivityForgotPassword;
	private EditText				editTextCountryCode, editTextPhoneNumber, editTextPassword;
	private LoginAsyncTask			loginAsyncTask;
	private GcmRegisterAsynchTask	gcmRegisterAsynchTask;
	/**
	 * Parallel lists built from three resource arrays, so one index refers to the same country in
	 * all three.
	 */
	private ArrayList<String>		countryCodes, countryNames, countryIso;
	/**
	 * Country code without the leading plus sign; it starts from the SIM country and is replaced
	 * when the picker returns a selection.
	 */
	private String					defaultCountryCode;
	private ForgotPasswordAsyncTask	forgotPasswordAsyncTask;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen name to analytics every time the activity becomes visible.
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_LOGIN_ACTIVITY), this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;
		
		String[] arrayCountryCodes = getResources().getStringArray(R.array.array_country_codes);
		String[] arrayCountryNames = getResources().getStringArray(R.array.array_country_names);
		String[] arrayCountryIsoCodes = getResources().getStringArray(R.array.array_country_iso);
		
		countryCodes = new ArrayList<String>();
		countryNames = new ArrayList<String>();
		countryIso = new ArrayList<String>();
		// The loop is bounded by the codes array, so the names and ISO arrays must have at least
		// as many entries, or an index exception is thrown.
		for (int i = 0; i < arrayCountryCodes.length; i++) {
			countryCodes.add(arrayCountryCodes[i]);
			countryNames.add(arrayCountryNames[i]);
			countryIso.add(arrayCountryIsoCodes[i]);
		}
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// Falls back to the second entry of the ISO array unless the SIM country ISO appears
		// exactly in the list; if the SIM reports "fr" and "fr" is listed, France's code becomes
		// the default.
		String countryIsoCode = arrayCountryIsoCodes[1];
		if (countryIso.indexOf(telephonyManager.getSimCountryIso()) >= 0)
			countryIsoCode = telephonyManager.getSimCountryIso();
		
		int countryIndex = countryIso.indexOf(countryIsoCode);
		// The ISO index selects the matching dialing code because the lists are parallel.
		defaultCountryCode = countryCodes.get(countryIndex);
		
		buttonLoginActivityLogin = (Button) findViewById(R.id.buttonLoginActivityLogin);
		buttonLoginActivityLogin.setOnClickListener(new CustomOnClickListener(this));
		
		buttonLoginActivityForgotPassword = (TextView) findViewById(R.id.buttonLoginActivityForgotPassword);
		buttonLoginActivityForgotPassword.setOnClickListener(new CustomOnClickListener(this));
		
		spinnerLoginActivityCountryCodes = (Spinner) findViewById(R.id.spinnerCountryCodes);
		spinnerLoginActivityCountryCodes.setOnTouchListener(new CustomOnTouchListener(this));
		
		editTextCountryCode = (EditText) findViewById(R.id.editTextCountryCode);
		// The field shows the code with a "+" prefix; every reader strips it with substring(1), so
		// "+44" is sent as "44".
		editTextCountryCode.setText(new StringBuilder("+").append(defaultCountryCode));
		
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		
		spinnerLoginActivityCountryCodes.setSelection(countryCodes.indexOf(defaultCountryCode));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, against an integer parsed from a string resource; the
		// request code is not used to tell callers apart.
		if (resultCode == Integer.parseInt(getResources().getString(R.string._RESPONSE_FROM_COUNTRIES_ACTIVITY))) {
			Bundle bundle = data.getExtras();
			String selectedCountryCode = bundle.getString(getResources().getString(R.string._B_SELECTED_COUNTRY_CODE));
			
			defaultCountryCode = selectedCountryCode;
			editTextCountryCode.setText(new StringBuilder("+").append(selectedCountryCode));
			spinnerLoginActivityCountryCodes.setSelection(countryCodes.indexOf(selectedCountryCode));
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		// Re-enables the spinner that the touch handler disables while the country picker is open.
		spinnerLoginActivityCountryCodes.setEnabled(true);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Each running task is cancelled so that its completion callback does not run against a
		// destroyed activity; a cancelled AsyncTask gets onCancelled instead of onPostExecute.
		if (gcmRegisterAsynchTask != null && gcmRegisterAsynchTask.isCancelled() == false)
			gcmRegisterAsynchTask.cancel(true);
		if (forgotPasswordAsyncTask != null && forgotPasswordAsyncTask.isCancelled() == false)
			forgotPasswordAsyncTask.cancel(true);
		if (loginAsyncTask != null && loginAsyncTask.isCancelled() == false)
			loginAsyncTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation explicitly starts StartActivity and finishes this screen rather than
			// relying on the back stack.
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * One instance of this listener is attached to each of the two buttons, and onClick branches
	 * on the clicked view's id.
	 */
	private class CustomOnClickListener implements OnClickListener {
		private Activity	activity;
		
		public CustomOnClickListener(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.buttonLoginActivityForgotPassword:
				// The activity implements IPhoneNumberListener, whose setPhoneNumber method
				// carries the forgot-password flow on from this dialog.
				PhoneNumberDialog phoneNumberDialog = new PhoneNumberDialog();
				phoneNumberDialog.show(getSupportFragmentManager(), "");
				break;
				
			case R.id.buttonLoginActivityLogin:
				Utility.hideSoftKeyboard(activity);
				// Both fields must be non-blank after trimming; otherwise the phone number is
				// reported first, then the password. The untrimmed phone text is what gets sent.
				if (editTextPhoneNumber.getText().toString().trim().length() > 0 && editTextPassword.getText().toString().trim().length() > 0) {
					SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
					
					LoginAndRegistrationModel loginModel = new LoginAndRegistrationModel();
					loginModel.setCountryCode(editTextCountryCode.getText().toString().substring(1));
					loginModel.setPhoneNumber(editTextPhoneNumber.getText().toString());
					loginModel.setPassword(Utility.getMD5EncodedString(editTextPassword.getText().toString()));
					
					// A cached GCM id means login can start directly; without one,
					// GcmRegisterAsynchTask registers first and then launches LoginAsyncTask
					// itself with the same model.
					String regId = sharedPreferences.getString(getResources().getString(R.string._SP_GCM_REG_ID), null);
					if (Utility.isEmptyOrNull(regId)) {
						gcmRegisterAsynchTask = new GcmRegisterAsynchTask(activity, loginModel);
						gcmRegisterAsynchTask.execute();
					} else {
						loginModel.setGcmRegistrationId(regId);
						loginAsyncTask = new LoginAsyncTask(activity);
						loginAsyncTask.execute(loginModel);
					}
				} else if (editTextPhoneNumber.getText().toString().trim().length() == 0) {
					InformativeDialog informativeDialog = new InformativeDialog(MessageConstants.EMPTY_PHONE_NUMBER);
					informativeDialog.show(getSupportFragmentManager(), "");
				} else if (editTextPassword.getText().toString().trim().length() == 0) {
					InformativeDialog informativeDialog = new InformativeDialog(MessageConstants.EMPTY_PASSWORD);
					informativeDialog.show(getSupportFragmentManager(), "");
				}
				break;
			}
		}
	}
	
	/**
	 * Touching the spinner opens the full CountryCodesActivity picker instead of the spinner's own
	 * dropdown.
	 */
	private class CustomOnTouchListener implements OnTouchListener {
		private Activity	activity;
		
		public CustomOnTouchListener(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (view.getId()) {
			case R.id.spinnerCountryCodes:
				// Disabling the spinner stops further touches from launching more pickers until
				// onResume turns it back on.
				spinnerLoginActivityCountryCodes.setEnabled(false);
				Intent intent = new Intent(activity, CountryCodesActivity.class);
				activity.startActivityForResult(intent, Integer.parseInt(getResources().getString(R.string._REQUEST_DEFAULT)));
				break;
			}
			
			// Returning false leaves the touch unconsumed, so the view's normal handling still
			// runs.
			return false;
		}
	}
	
	@Override
	public void setPhoneNumber(String phoneNumber) {
		editTextPhoneNumber.setText(phoneNumber);
		if (editTextPhoneNumber.getText().toString().trim().length() > 0) {
			LoginAndRegistrationModel forgotPasswordModel = new LoginAndRegistrationModel();
			forgotPasswordModel.setCountryCode(editTextCountryCode.getText().toString().substring(1));
			forgotPasswordModel.setPhoneNumber(editTextPhoneNumber.getText().toString());
			
			forgotPasswordAsyncTask = new ForgotPasswordAsyncTask(activity);
			forgotPasswordAsyncTask.execute(forgotPasswordModel);
		} else {
			InformativeDialog informativeDialog = new InformativeDialog(MessageConstants.EMPTY_PHONE_NUMBER);
			informativeDialog.show(getSupportFragmentManager(), "");
		}
		
	}
	
	/**
	 * Shows a loading dialog, asks the server through NetworkOperations.resendActivation to resend
	 * activation for the number, and on success stores the returned details and opens
	 * ForgotPasswordActivity.
	 */
	private class ForgotPasswordAsyncTask extends AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {
		private Activity	activity;
		private LoadingDialog	dialog;
		
		public ForgotPasswordAsyncTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), "");
		}
		
		@Override
		protected LoginAndRegistrationModel doInBackground(LoginAndRegistrationModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.resendActivation(params[0]);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(LoginAndRegistrationModel result) {
			super.onPostExecute(result);
			
			// The dialog is dismissed only inside this branch, so an early cancel leaves the
			// loading dialog to the fragment manager.
			if (isCancelled() == false) {
				if (dialog != null)
					dialog.dismiss();
				
				// A result without a message id is treated as a generic server error; any id other
				// than SUCCESSFUL is shown to the user as an informative dialog.
				if (result.getMessageId() != null) {
					if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
						SharedPreferences sp = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
						Editor editor = sp.edit();
						// The country code, phone number and activation code returned by the
						// server are saved with a forgot-password routing value under the routing
						// key, all in one commit.
						editor.putString(getResources().getString(R.string._SP_COUNTRY_CODE), result.getCountryCode());
						editor.putString(getResources().getString(R.string._SP_PHONE_NUMBER), result.getPhoneNumber());
						editor.putString(getResources().getString(R.string._SP_ACTIVATION_CODE), result.getActivationCode());
						editor.putString(getResources().getString(R.string._SP_ROOTING_ACTIVITY),
								getResources().getString(R.string._ROOTING_FORGOT_PASSWORD_ACTIVITY));
						editor.commit();
						
						Intent intent = new Intent(activity, ForgotPasswordActivity.class);
						Bundle bundle = new Bundle();
						// The request extra passed here is the same value that the login success
						// path passes to UserInformationDetails.
						bundle.putInt(getResources().getString(R.string._B_REQUEST), Integer.parseInt(getResources().getString(
								R.string._REQUEST_TO_USER_INFO_FROM_LOGIN)));
						intent.putExtras(bundle);
						activity.startActivity(intent);
						activity.finish();
					} else {
						InformativeDialog dialog = new InformativeDialog(result.getMessageId());
						dialog.show(getSupportFragmentManager(), "");
					}
				} else {
					InformativeDialog dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getSupportFragmentManager(), "");
				}
			}
		}
	}
	
	/**
	 * 
	 * 
	 * An AsynchTask to register to GCM, after that POST login and password to the Login URL Service and retrieve user
	 * details.
	 * 
	 */
	private class GcmRegisterAsynchTask extends AsyncTask<Void, Void, String> {
		private Activity					activity;
		private LoginAndRegistrationModel	model;
		
		public GcmRegisterAsynchTask(Activity activity, LoginAndRegistrationModel loginModel) {
			this.activity = activity;
			this.model = loginModel;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when GCM is unavailable or registration throws an IOException, and
			// onPostExecute reports a null id as a missing network connection.
			String regId = null;
			try {
				SharedPreferences sharedPreferences = activity.getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				if (gcm != null) {
					String senderID = Utility.decrypt("", Utility.getAppSignature(activity));
					regId = gcm.register(senderID);
					
					if (regId != null) {
						// Caching the id means later login clicks skip registration and go
						// straight to LoginAsyncTask.
						sharedPreferences.edit().putString(getResources().getString(R.string._SP_GCM_REG_ID), regId).commit();
					}
				}
			} catch (IOException ex) {
			}
			
			return regId;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String regId) {
			super.onPostExecute(regId);
			if (regId != null) {
				// The new id is attached to the same model that already holds the credentials, so
				// login sends all of them together.
				model.setGcmRegistrationId(regId);
				loginAsyncTask = new LoginAsyncTask(activity);
				loginAsyncTask.execute(model);
			} else {
				InformativeDialog dialog = new InformativeDialog(MessageConstants.NO_NETWORK_CONNECTION);
				dialog.show(getSupportFragmentManager(), "");
			}
		}
	}// End of Class
	
	/**
	 * 
	 * 
	 * An AsynchTask to send user's phone number and password to the server to log in.
	 * 
	 */
	private class LoginAsyncTask extends AsyncTask<LoginAndRegistrationModel, Void, UserModel> {
		private LoadingDialog	dialog;
		private Activity		activity;
		
		public LoginAsyncTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), "");
		}
		
		@Override
		protected UserModel doInBackground(LoginAndRegistrationModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			// After login, the profile and cover images are fetched on this background thread so
			// they are on disk before the next screen opens.
			UserModel userModel = networkOperations.login(params[0]);
			
			File profilePhoto = null;
			File profileCoverPhoto = null;
			byte[] data;
			FileOutputStream fos;
			Bitmap bitmap;
			
			// An image is downloaded only when the directory and its file name are both present;
			// the URL is their plain concatenation, so "dir/" plus "p.jpg" gives "dir/p.jpg".
			if (userModel != null && userModel.getImgDirectory() != null && userModel.getProfilePhotoImg() != null) {
				try {
					data = networkOperations.downloadsImgContent(userModel.getImgDirectory() + userModel.getProfilePhotoImg());
					if (data != null) {
						profilePhoto = Utility.getOuputProfileImageFile(activity, userModel.getProfilePhotoImg());
						profilePhoto.createNewFile();
						fos = new FileOutputStream(profilePhoto);
						// The downloaded bytes are decoded and re-encoded as JPEG at quality 100
						// into the file that Utility.getOuputProfileImageFile returns.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					}
				} catch (Exception ex) {
				}
			}
			// The cover image follows the same download, decode and save steps as the profile
			// photo, reusing the shared locals.
			if (userModel != null && userModel.getImgDirectory() != null && userModel.getProfileCoverImg() != null) {
					try {
						data = networkOperations.downloadsImgContent(userModel.getImgDirectory() + userModel.getProfileCoverImg());
						if (data != null) {
							profileCoverPhoto = Utility.getOuputProfileImageFile(activity, userModel.getProfileCoverImg());
							profileCoverPhoto.createNewFile();
							fos = new FileOutputStream(profileCoverPhoto);
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
						}
					} catch (Exception ex) {
					}
			}
			return userModel;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(UserModel result) {
			super.onPostExecute(result);
			if (isCancelled() == false) {
				if (dialog != null)
					dialog.dismiss();
				
				// A null result and a result without a message id both fall through to the generic
				// server error dialog.
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
						// On success the user model is saved through SPProvider, and the routing
						// key is set to the user-details value before UserInformationDetails
						// starts and this activity finishes.
						SPProvider spProvider = new SPProvider(activity);
						spProvider.saveUserModel(result);
						SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
						sharedPreferences.edit().putString(getResources().getString(R.string._SP_ROOTING_ACTIVITY),
								getResources().getString(R.string._ROOTING_USER_FULL_INFO_DETAILS_ACTIVITY)).commit();
						
						Intent intent = new Intent(activity, UserInformationDetails.class);
						Bundle bundle = new Bundle();
						bundle.putInt(getResources().getString(R.string._B_REQUEST), Integer.parseInt(getResources().getString(
								R.string._REQUEST_TO_USER_INFO_FROM_LOGIN)));
						intent.putExtras(bundle);
						activity.startActivity(intent);
						activity.finish();
					} else {
						InformativeDialog dialog = new InformativeDialog(result.getMessageId());
						dialog.show(getSupportFragmentManager(), "");
					}
				} else {
					InformativeDialog dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getSupportFragmentManager(), "");
				}
			}
		}
	}// End of class
}// End of class
