/*
 * Lets a user confirm a phone number by typing the activation code sent by SMS, and handles three
 * entry paths chosen by the request code in the launching intent: from the root screen, from
 * registration, or from settings for a phone number change. The expected code is held only as an
 * MD5 hash in shared preferences, and the typed code is hashed and compared locally before any
 * network call. Background tasks call the server to activate, resend the code or change the
 * number, and a two-minute countdown task gates the resend button. All tasks are cancelled in
 * onDestroy.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.constants.MessageConstants;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.LoginAndRegistrationModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.SPProvider;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

/**
 * The stored MD5 values, phone data and the shared model are loaded once in onCreate and read
 * later by the click listener and the tasks, so onCreate must run first.
 */
public class ActivationActivity extends ActionBarActivity {
	private TextView textViewActivationTimer;
	private TextView textViewActivationPhoneNumberMessage;
	private Button buttonActivationOk;
	private EditText editTextActivation;
	private Button buttonActivationCodeResend;
	private String countryCode;
	private String phoneNumber;
	private String activationCodeMd5;
	private String passwordMd5;
	private String userName;
	private String gcmRegId;
	/**
	 * Built from shared preferences in onCreate and sent as-is to the activation call;
	 * ResendSmsAsyncTask replaces its activation code after a successful resend.
	 */
	private LoginAndRegistrationModel model;
	private Bundle bundle;
	private Activity activity;
	/**
	 * One of the request codes parsed from string resources; it picks the layout in onCreate, the
	 * back target in goBack and the server call on OK.
	 */
	private int request;
	private ResendSmsAsyncTask resendSmsAsyncTask;
	private ActivationAsyncTask activationAsyncTask;
	private ChangePhoneNumberAsync changePhoneNumberAsync;
	private SmsSendTimerUIAsyncTask smsSendTimerUIAsyncTask;

	@Override
	protected void onStart() {
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_ACTIVATION_ACTIVITY), this);
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);
		//enable action bar navigation
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		textViewActivationTimer = (TextView) findViewById(R.id.textViewActivationActivityTimer);
		textViewActivationPhoneNumberMessage = (TextView) findViewById(R.id.textViewActivationPhoneNumberMessage);
		buttonActivationOk = (Button) findViewById(R.id.buttonActivationActivityOk);
		buttonActivationOk.setOnClickListener(new CustomOnClickListener(this));

		buttonActivationCodeResend = (Button) findViewById(R.id.buttonActivationActivityCodeResend);
		buttonActivationCodeResend.setOnClickListener(new CustomOnClickListener(this));

		editTextActivation = (EditText) findViewById(R.id.editTextActivationActivityCode);
		// Every value here may be null if it was never saved, and the null is passed into the
		// model unchanged.
		SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		activationCodeMd5 = sharedPreferences.getString(getResources().getString(R.string._SP_ACTIVATION_CODE), null);
		passwordMd5 = sharedPreferences.getString(getResources().getString(R.string._SP_PASSWORD), null);
		countryCode = sharedPreferences.getString(getResources().getString(R.string._SP_COUNTRY_CODE), null);
		phoneNumber = sharedPreferences.getString(getResources().getString(R.string._SP_PHONE_NUMBER), null);
		userName = sharedPreferences.getString(getResources().getString(R.string._SP_USERNAME), null);
		gcmRegId = sharedPreferences.getString(getResources().getString(R.string._SP_GCM_REG_ID), null);

		model = new LoginAndRegistrationModel();
		model.setActivationCode(activationCodeMd5);
		model.setPassword(passwordMd5);
		model.setPhoneNumber(phoneNumber);
		model.setCountryCode(countryCode);
		model.setUserName(userName);
		model.setGcmRegistrationId(gcmRegId);

		activity = this;
		// The launching intent must carry extras, because getInt is called on the bundle right
		// away.
		bundle = getIntent().getExtras();
		request = bundle.getInt(getResources().getString(R.string._B_REQUEST));
		// With country code 44 and number 7000, the text formatted into the message is "+44 7000".
		String dataTypeFirst = String.format(getResources().getString(R.string.text_view_activation_activity_data_type_number), "+" + countryCode + " " + phoneNumber);
		
		textViewActivationPhoneNumberMessage.setText(Html.fromHtml(dataTypeFirst));
		
		if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT))) {
			//user came for activation code from root activity. below is the screen layout for that.
			buttonActivationCodeResend.setEnabled(true);
			textViewActivationTimer.setVisibility(View.GONE);
		} else if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_REGISTRATION))) {
			//user came for activation from registration screen. show the resend timer.
			smsSendTimerUIAsyncTask = new SmsSendTimerUIAsyncTask();
			smsSendTimerUIAsyncTask.execute();
		} else if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_SETTINGS))) {
			//user came for activation from settings screen for the change of phone number.
			buttonActivationCodeResend.setVisibility(View.GONE);
			textViewActivationTimer.setVisibility(View.GONE);
			// A phone number change shows and targets the new number from the intent, with the
			// country code taken from the temporary preference key rather than the stored one.
			model.setPhoneNumber(bundle.getString(getResources().getString(R.string._B_USER_NEW_PHONE_NUMBER)));
			model.setCountryCode(sharedPreferences.getString(getResources().getString(R.string._SP_TEMP_COUNTRY_CODE), null));
			dataTypeFirst = String.format(getResources().getString(R.string.text_view_activation_activity_data_type_number), "+"+model.getCountryCode()+" "+model.getPhoneNumber());
			textViewActivationPhoneNumberMessage.setText(Html.fromHtml(dataTypeFirst));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling with interruption wakes the countdown task from its sleep; that task then
		// sees isCancelled and returns, so no UI update follows once the screen is gone.
		if (resendSmsAsyncTask != null && !resendSmsAsyncTask.isCancelled()) {
			resendSmsAsyncTask.cancel(true);
		}

		if (activationAsyncTask != null && !activationAsyncTask.isCancelled()) {
			activationAsyncTask.cancel(true);
		}

		if (smsSendTimerUIAsyncTask != null && !smsSendTimerUIAsyncTask.isCancelled()) {
			smsSendTimerUIAsyncTask.cancel(true);
		}

		if (changePhoneNumberAsync != null && !changePhoneNumberAsync.isCancelled()) {
			changePhoneNumberAsync.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			//user pressed "back" arrow then go to the back activity.
			goBack();
		default:
			break;			
		}	

		return super.onOptionsItemSelected(item);
	}

	/**
	 * For registration and root, the routing preference is reset to the start screen and
	 * RegisterActivity is opened. For settings, the change-phone dialog routing is stored and the
	 * screen closes. Any other request code does nothing.
	 */
	private void goBack() {
		if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_REGISTRATION)) ||
				request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT))) {
			//go back to Register activity.
			SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(getResources().getString(R.string._SP_ROOTING_ACTIVITY), getResources().getString(R.string._ROOTING_START_ACTIVITY)).commit();
			Intent intent = new Intent (ActivationActivity.this, RegisterActivity.class);
			startActivity(intent);

			finish();
		} else if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_SETTINGS))) {
			SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(getResources().getString(R.string._SP_ROOTING_DIALOG), getResources().getString(R.string._ROOTING_CHANGE_PHONE_DIALOG)).commit();
			finish();
		}
	}

	private class CustomOnClickListener implements View.OnClickListener {
		private Activity activity;

		public CustomOnClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.buttonActivationActivityOk:
				//user clicked on the ok button to validate the entered activation code.
				Log.d("testA", "buttonActivationActivityOk: "+model);

				// The emptiness test trims the text, but the text hashed below is used exactly as
				// typed.
				if (editTextActivation.getText().toString().trim().length() == 0) {
					//no activation code is entered, show error message.
					InformativeDialog dialog = new InformativeDialog(MessageConstants.EMPTY_ACTIVATION_CODE);
					dialog.show(getSupportFragmentManager(), "");
				} else {
					//compare the md5 of the entered code with the stored activation code.
					String enterActivaionCode = editTextActivation.getText().toString();
					enterActivaionCode = Utility.getMD5EncodedString(enterActivaionCode);
					// A null stored hash never equals the digest, so the user gets the wrong-code
					// dialog.
					if (enterActivaionCode.equals(activationCodeMd5)) {
						//entered activation code is correct. go forward.
						if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_SETTINGS))) {
							//user came for activation from settings screen for the change of phone number.
							//if this flag is set then take user to change phone number.
							LoginAndRegistrationModel loginAndRegistrationModel = new LoginAndRegistrationModel();
							SharedPreferences sharedPreferences2 = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
							loginAndRegistrationModel.setCountryCode(sharedPreferences2.getString(ActivationActivity.this.getResources().getString(R.string._SP_TEMP_COUNTRY_CODE), null));
							loginAndRegistrationModel.setToken(sharedPreferences2.getString(getResources().getString(R.string._SP_TOKEN), null));
							loginAndRegistrationModel.setPhoneNumber(bundle.getString(getResources().getString(R.string._B_USER_NEW_PHONE_NUMBER)));
							Log.d("testB", "loginAndRegistrationModel: "+loginAndRegistrationModel);
							// From Honeycomb on, execute() runs tasks one after another on a
							// single serial executor, and the countdown task can hold it for two
							// minutes. The thread pool executor lets this call run at the same
							// time.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								changePhoneNumberAsync = new ChangePhoneNumberAsync(activity);
								changePhoneNumberAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginAndRegistrationModel);
							} else {
								changePhoneNumberAsync = new ChangePhoneNumberAsync(activity);
								Log.d("testB", "changePhoneNumberAsync.execute(model): "+loginAndRegistrationModel);
								changePhoneNumberAsync.execute(loginAndRegistrationModel);
							}
						} else {
							//otherwise only the activation api is to be called.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								activationAsyncTask = new ActivationAsyncTask(activity);
								activationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model);
							} else {
								activationAsyncTask = new ActivationAsyncTask(activity);
								activationAsyncTask.execute(model);
							}
						}
					} else {
						InformativeDialog dialog = new InformativeDialog(MessageConstants.WRONG_ACTIVATION_CODE);
						dialog.show(getSupportFragmentManager(), "");
					}
				}

				break;

			case R.id.buttonActivationActivityCodeResend:
				//user clicked on resend code button request server to resend the activation code.
				LoginAndRegistrationModel model = new LoginAndRegistrationModel();
				model.setCountryCode(countryCode);
				model.setPhoneNumber(phoneNumber);
				buttonActivationCodeResend.setEnabled(false);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The countdown is restarted with each resend so the button stays disabled for
					// two minutes. Before Honeycomb only the resend call runs here.
					smsSendTimerUIAsyncTask = new SmsSendTimerUIAsyncTask();
					smsSendTimerUIAsyncTask.execute();

					resendSmsAsyncTask = new ResendSmsAsyncTask(activity);
					resendSmsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model);
				} else {
					resendSmsAsyncTask = new ResendSmsAsyncTask(activity);
					resendSmsAsyncTask.execute(model);
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Sends the activation model to the server on a background thread while a loading dialog
	 * covers the screen.
	 */
	private class ActivationAsyncTask extends AsyncTask<LoginAndRegistrationModel, Void, UserModel> {
		private Activity activity;

		private LoadingDialog dialog;

		public ActivationAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), "");
		}

		@Override
		protected UserModel doInBackground(LoginAndRegistrationModel... arg) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.activation(arg[0]);
		}

		@Override
		protected void onPostExecute(UserModel result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			// A null message id means no usable server reply, and a connection problem is shown.
			if (result.getMessageId() != null) {
				if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
					//user has activated the account successfully. save the user as a shared preference model and take user to user information activity.
					SPProvider sp = new SPProvider(activity);
					sp.saveUserModel(result);
					
					SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(getResources().getString(R.string._SP_ROOTING_ACTIVITY), getResources().getString(R.string._ROOTING_USER_FULL_INFO_DETAILS_ACTIVITY));
					editor.commit();

					Intent intent = new Intent(activity, UserInformationDetails.class);
					Bundle bundle = new Bundle();
					bundle.putInt(getResources().getString(R.string._B_REQUEST), Integer.parseInt(getResources().getString(R.string._REQUEST_TO_USER_INFO_FROM_ACTIVATION)));
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.finish();
				} else {
					InformativeDialog dialog = new InformativeDialog(result.getMessageId());
					dialog.show(getSupportFragmentManager(), "");
				}
			} else {
				//should not happen.
				InformativeDialog dialog = new InformativeDialog(MessageConstants.SERVER_CONNECTION_PROBLEM);
				dialog.show(getSupportFragmentManager(), "");
			}		
		}	
	}

	/**
	 * Asks the server to send a new code. On success the returned hash replaces the field, the
	 * shared model and the stored preference, so later OK clicks compare against the new code.
	 */
	private class ResendSmsAsyncTask extends AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {
		private LoadingDialog dialog;
		private Activity activity;

		public ResendSmsAsyncTask (Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), "");
			super.onPreExecute();
		}

		@Override
		protected LoginAndRegistrationModel doInBackground(LoginAndRegistrationModel... arg) {
			NetworkOperations networkOperation = new NetworkOperations(activity);
			return networkOperation.resendSms(arg[0]);
		}

		@Override
		protected void onPostExecute(LoginAndRegistrationModel result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			if(result.getMessageId() != null) {
				if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
					activationCodeMd5 = result.getActivationCode();
					model.setActivationCode(activationCodeMd5);
					SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(getResources().getString(R.string._SP_ACTIVATION_CODE), activationCodeMd5).commit();
				} else {
					InformativeDialog dialog = new InformativeDialog(result.getMessageId());
					dialog.show(getSupportFragmentManager(), "");
				}
			} else {
				//should never happen.
				InformativeDialog dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
				dialog.show(getSupportFragmentManager(), "");
			}
		}
	}
	
	/**
	 * Sends the new number and token to the server. On success the new number and country code
	 * become the stored ones and the screen closes.
	 */
	private class ChangePhoneNumberAsync extends AsyncTask<LoginAndRegistrationModel, LoginAndRegistrationModel, LoginAndRegistrationModel> {
		private DialogFragment dialog;
		private Activity activity;
		
		public ChangePhoneNumberAsync(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The null check keeps a second loading dialog from opening if this task instance
			// already created one.
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
		}

		@Override
		protected LoginAndRegistrationModel doInBackground(LoginAndRegistrationModel... loginAndRegistrationModel) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.changePhoneNumber(loginAndRegistrationModel[0]);
		}

		@Override
		protected void onPostExecute(LoginAndRegistrationModel model) {
			super.onPostExecute(model);
			if (dialog != null) {
				dialog.dismiss();
			}
			
			// The parameter shadows the activity's model field, so everything below reads the
			// server reply.
			if (model != null && model.getMessageId() != null) {
				
				if (model.getMessageId() == MessageConstants.SUCCESSFUL) {
					//user has changed the phone number successfully.
					SharedPreferences sharedPreferences = activity.getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(getResources().getString(R.string._SP_ROOTING_DIALOG), getResources().getString(R.string._ROOTING_CHANGE_PHONE_DIALOG));
					editor.putString(getResources().getString(R.string._SP_PHONE_NUMBER), model.getPhoneNumber());
					editor.putString(getResources().getString(R.string._SP_COUNTRY_CODE), model.getCountryCode());
					// ActivationActivity.this.activity is the activity itself, so the screen
					// starts finishing before the preference edits are committed on the next line.
					ActivationActivity.this.activity.finish();
					editor.commit();
				} else {
					// Reusing the dialog field means a later dismiss in this task would act on
					// this error dialog.
					dialog = new InformativeDialog(model.getMessageId());
					dialog.show(getSupportFragmentManager(), "");
				}
			} else {
				dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
				dialog.show(getSupportFragmentManager(), "");
				//should never happen.
			}
		}
		
	}

	/**
	 * Counts down from 01:59 to 00:00, one tick per second, 120 ticks in all, and keeps the resend
	 * button disabled until onPostExecute runs. That method is skipped when the task is cancelled.
	 */
	private class SmsSendTimerUIAsyncTask extends AsyncTask<Void, Integer, Void> {
		private StringBuilder stringBuilder;

		@Override
		protected void onPreExecute() {
			buttonActivationCodeResend.setEnabled(false);
			textViewActivationTimer.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			for (int counterMinute = 1; counterMinute >= 0; counterMinute--) {
				for (int counterSeconds = 59; counterSeconds >= 0; counterSeconds--) {
					// Checking isCancelled before each tick is what ends the loop after cancel,
					// because the interrupt is swallowed by the empty catch below.
					if (isCancelled()) return null;
					publishProgress(counterMinute, counterSeconds);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int minute = values[0];
			int seconds = values[1];

			if (stringBuilder == null) {
				stringBuilder = new StringBuilder();
			}
			// The minute is always 0 or 1, so a fixed leading zero gives two digits. For example,
			// minute 1 and seconds 5 produce "01 : 05".
			stringBuilder.append("0").append(minute).append(" : ");

			if (seconds < 10) {
				stringBuilder.append("0").append(seconds);
			} else {
				stringBuilder.append(seconds);
			}

			textViewActivationTimer.setText(stringBuilder.toString());
			// The builder is cleared after each update so the next tick starts from an empty
			// string and reuses the same builder.
			if (stringBuilder != null && stringBuilder.length() > 0) {
				stringBuilder.delete(0, stringBuilder.length());
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			buttonActivationCodeResend.setEnabled(true);
			textViewActivationTimer.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
}
