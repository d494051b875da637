/*
 * The form is filled from the UserModel that SPProvider loads, and then LoadCitiesAsyncTask
 * starts; when it succeeds it replaces the cities list and rebuilds the spinner through
 * showCities. The OK click builds a new UserModel from the fields and hands it to
 * SaveProfileDataAsyncTask. When the save succeeds, the returned model is stored, and the request
 * code from the intent decides whether the screen only sets a result or writes the main route and
 * starts MainActivity. Both tasks are cancelled in onDestroy, and each onPostExecute checks
 * isCancelled before it touches views or dialogs.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.constants.MessageConstants;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.CityModel;
import com.quabevel.models.CityModelArrayList;
import com.quabevel.models.CoreModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.SPProvider;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The personal-information screen: first and last name, email, birthday, gender, city (from the
 * server's list) and the inviter's username, shown from the saved profile and saved to the server.
 * After a save that ends the sign-up path (from root, log-in or activation) the route becomes the
 * main screen, which opens as from the root. Opened from the settings it goes back, reporting
 * _RESPONSE_FROM_USERINFO_TO_MAIN so that the menu header is refreshed.
 */
public class UserInformationDetails extends ActionBarActivity {

	/** The birthday as it is shown, sent and stored: year-month-day. */
	private static final String BIRTHDAY_PATTERN = "%04d-%02d-%02d";

	/**
	 * The activity itself is kept here because inside the listener and task classes this names the
	 * inner object. Dialogs, NetworkOperations and finish need the Activity.
	 */
	private Activity activity;
	/**
	 * This is read once in onCreate and compared only after a successful save. Any value other
	 * than the settings request code sends the user on to MainActivity.
	 */
	private int request;
	/**
	 * The profile as loaded at start. It fills the form and picks the saved city in showCities,
	 * but it is never sent itself.
	 */
	private UserModel userModel;
	private EditText editTextFirstName, editTextLastName, editTextEmail, editTextInviter;
	private TextView textViewBirthday;
	private RadioGroup radioGroupGender;
	private Spinner spinnerCity;
	/**
	 * The list starts empty so that showCities can run before the load ends. Spinner position n
	 * maps to index n - 1 here because of the prompt row.
	 */
	private ArrayList<CityModel> cities = new ArrayList<CityModel>();
	private LoadCitiesAsyncTask loadCitiesAsyncTask;
	private SaveProfileDataAsyncTask saveProfileDataAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_information_details);
		activity = this;

		Bundle bundle = getIntent().getExtras();
		request = bundle.getInt(getResources().getString(R.string._B_REQUEST));

		editTextFirstName = (EditText) findViewById(R.id.editTextUserInformationDetailsFirstName);
		editTextLastName = (EditText) findViewById(R.id.editTextUserInformationDetailsLastName);
		editTextEmail = (EditText) findViewById(R.id.editTextUserInformationDetailsEmail);
		textViewBirthday = (TextView) findViewById(R.id.textViewUserInformationDetailsBirthday);
		radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupUserInformationDetailsGender);
		spinnerCity = (Spinner) findViewById(R.id.spinnerUserInformationDetailsCity);
		editTextInviter = (EditText) findViewById(R.id.editTextUserInformationDetailsInviter);

		// the saved profile
		userModel = new SPProvider(this).loadUserModel();
		editTextFirstName.setText(userModel.getFirstName());
		editTextLastName.setText(userModel.getLastName());
		editTextEmail.setText(userModel.getEmail());
		textViewBirthday.setText(userModel.getBirthday());
		// Any gender value other than GENDER_FEMALE_VALUE shows as male. The save reads the group
		// back the same way, so an untouched group sends male.
		radioGroupGender.check(userModel.getUserGender() == MessageConstants.GENDER_FEMALE_VALUE
				? R.id.radioButtonUserInformationDetailsFemale : R.id.radioButtonUserInformationDetailsMale);
		// the inviter can be named only once
		if (!Utility.isEmptyOrNull(userModel.getInviterUserName())) {
			editTextInviter.setText(userModel.getInviterUserName());
			// Disabling the field also keeps the inviter out of the save, because the OK handler
			// sends it only while the field is enabled.
			editTextInviter.setEnabled(false);
		}
		// This first call shows only the prompt row because cities is still empty. The load task
		// calls it again with the list.
		showCities();

		CustomOnClickListener onClickListener = new CustomOnClickListener();
		textViewBirthday.setOnClickListener(onClickListener);
		Button buttonOk = (Button) findViewById(R.id.buttonUserInformationDetailsOk);
		buttonOk.setOnClickListener(onClickListener);

		loadCitiesAsyncTask = new LoadCitiesAsyncTask();
		// The request is a bare CoreModel, and the answer comes to onPostExecute on the UI thread.
		loadCitiesAsyncTask.execute(new CoreModel());
	}

	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the background call. After that, the isCancelled checks
		// keep a late answer from opening dialogs or starting screens for a destroyed activity.
		if (loadCitiesAsyncTask != null && !loadCitiesAsyncTask.isCancelled()) {
			loadCitiesAsyncTask.cancel(true);
		}
		if (saveProfileDataAsyncTask != null && !saveProfileDataAsyncTask.isCancelled()) {
			saveProfileDataAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

	/** The city spinner: a first row that names no city, then the loaded cities; the saved city selected. */
	private void showCities() {
		// Example: with cities [A, B] and a saved cityId equal to B's, names becomes [prompt, A,
		// B] and selected becomes 2. If no city matches, the selection stays 0, which is the
		// prompt.
		ArrayList<String> names = new ArrayList<String>();
		names.add(getResources().getString(R.string.lay_choose_city));
		int selected = 0;
		for (CityModel city : cities) {
			names.add(city.getCity());
			if (city.getCityId().equals(userModel.getCityId())) {
				selected = names.size() - 1;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCity.setAdapter(adapter);
		spinnerCity.setSelection(selected);
	}

	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textViewUserInformationDetailsBirthday:
				Calendar calendar = Calendar.getInstance();
				String birthday = textViewBirthday.getText().toString();
				// The picker is seeded with the shown birthday, or else today. The text must be
				// three dash-separated numbers as BIRTHDAY_PATTERN writes them; 1990-07-05 gives
				// set(1990, 6, 5) because Calendar months start at 0.
				if (birthday.length() > 0) {
					String[] parts = birthday.split("-");
					calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
				}
				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// This adds 1 back to the zero-based month and uses Locale.US so the
						// digits stay ASCII. For example, 1990 with month 6 and day 5 becomes
						// 1990-07-05, which the next click can parse again.
						textViewBirthday.setText(String.format(Locale.US, BIRTHDAY_PATTERN, year, monthOfYear + 1, dayOfMonth));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;

			case R.id.buttonUserInformationDetailsOk:
				Utility.hideSoftKeyboard(activity);
				// A new model is used rather than userModel, so anything not set below stays
				// unset. That covers an empty birthday, the prompt city and a locked inviter.
				UserModel model = new UserModel();
				model.setFirstName(editTextFirstName.getText().toString().trim());
				model.setLastName(editTextLastName.getText().toString().trim());
				model.setEmail(editTextEmail.getText().toString().trim());
				if (textViewBirthday.getText().length() > 0) {
					model.setBirthday(textViewBirthday.getText().toString());
				}
				model.setUserGender(radioGroupGender.getCheckedRadioButtonId() == R.id.radioButtonUserInformationDetailsFemale
						? MessageConstants.GENDER_FEMALE_VALUE : MessageConstants.GENDER_MALE_VALUE);
				// Position 0 is the prompt row and sends no city. Position 3, for example, maps to
				// cities.get(2).
				if (spinnerCity.getSelectedItemPosition() > 0) {
					CityModel city = cities.get(spinnerCity.getSelectedItemPosition() - 1);
					model.setCityId(city.getCityId());
					model.setCity(city.getCity());
				}
				if (editTextInviter.isEnabled()) {
					model.setInviterUserName(editTextInviter.getText().toString().trim());
				}
				// A new task is made on every click because an AsyncTask runs only once. The field
				// keeps the latest task so that onDestroy can cancel it.
				saveProfileDataAsyncTask = new SaveProfileDataAsyncTask();
				saveProfileDataAsyncTask.execute(model);
				break;

			default:
				break;
			}
		}
	}

	private class LoadCitiesAsyncTask extends AsyncTask<CoreModel, Void, CityModelArrayList> {

		@Override
		protected CityModelArrayList doInBackground(CoreModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.loadCities(params[0]);
		}

		@Override
		protected void onPostExecute(CityModelArrayList result) {
			super.onPostExecute(result);
			if (isCancelled() == false) {
				// A successful answer replaces the whole list and rebuilds the spinner. A failing
				// messageId is shown in a dialog under its own id, and a null answer or null id is
				// shown as SERVER_ERROR_1.
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
						cities = result.getCityList();
						showCities();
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

	private class SaveProfileDataAsyncTask extends AsyncTask<UserModel, Void, UserModel> {
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute before the
		 * outcome is handled.
		 */
		private LoadingDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), "");
		}

		@Override
		protected UserModel doInBackground(UserModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.saveProfileData(params[0]);
		}

		@Override
		protected void onPostExecute(UserModel result) {
			super.onPostExecute(result);
			if (isCancelled() == false) {
				if (dialog != null)
					dialog.dismiss();

				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
						// The returned model is stored, not the one built from the form, so
						// whatever the save answer carries becomes the profile that later screens
						// load.
						new SPProvider(activity).saveUserModel(result);
						// On the settings path the caller is still on the back stack, so only a
						// result code is set before finishing.
						if (request == Integer.parseInt(getResources().getString(
								R.string._REQUEST_TO_USER_INFO_FROM_SETTINGS))) {
							setResult(Integer.parseInt(getResources().getString(
									R.string._RESPONSE_FROM_USERINFO_TO_MAIN)));
						} else {
							// On the sign-up path, commit writes the route synchronously, so it is
							// on disk before MainActivity starts.
							getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
									Context.MODE_PRIVATE).edit().putString(
									getResources().getString(R.string._SP_ROOTING_ACTIVITY),
									getResources().getString(R.string._ROOTING_MAIN_ACTIVITY)).commit();

							Intent intent = new Intent(activity, MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt(getResources().getString(R.string._B_REQUEST),
									Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT)));
							intent.putExtras(bundle);
							activity.startActivity(intent);
						}
						// Finishing in both branches means back from MainActivity does not return
						// to this form.
						activity.finish();
					} else {
						InformativeDialog informativeDialog = new InformativeDialog(result.getMessageId());
						informativeDialog.show(getSupportFragmentManager(), "");
					}
				} else {
					InformativeDialog informativeDialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					informativeDialog.show(getSupportFragmentManager(), "");
				}
			}
		}
	}

}
