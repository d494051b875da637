package com.quabevel.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.quabevel.activities.ActivationActivity;
import com.quabevel.activities.BrowserActivity;
import com.quabevel.activities.ForgotPasswordActivity;
import com.quabevel.activities.UserInformationDetails;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.interfaces.IChangePasswordListener;
import com.quabevel.interfaces.IChangePhonenumberListener;
import com.quabevel.interfaces.IChangeUsernameListener;
import com.quabevel.interfaces.ISlidemenuHeaderUpdateListener;
import com.quabevel.models.CoreModel;
import com.quabevel.models.LoginAndRegistrationModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

/**
 * 
 * 
 * @class SettingsFragment Description - This fragment shows all user basic
 *        setting includes basic but mostly used information and options
 * 
 */
public class SettingsFragment extends Fragment implements
		IChangeUsernameListener, IChangePasswordListener,
		IChangePhonenumberListener {
	private RelativeLayout complexViewSettingsPersonalInfo;
	private RelativeLayout complexViewSettingsChangePhonenumber;
	private RelativeLayout complexViewSettingsChangeUsername;
	private RelativeLayout complexViewSettingsChangePassword;
	private RelativeLayout complexViewSettingsChangeLanguage;
	private RelativeLayout complexViewSettingsPrivacyPolicy;
	private RelativeLayout complexViewSettingsTermsOfService;
	private CheckBox checkBoxSettingsCallADS;
	private CheckBox checkBoxSettingsShowNumber;
	private CheckBox checkBoxSettingsCallTime;
	private Switch switchSettingsSwitchPushNotificationFromAll;

	private SharedPreferences sharedPreferences;

	private ResendSmsChangePhoneNumberAsync resendSmsChangePhoneNumberAsync;
	private ChangePhonenumberAsyncTask changePhonenumberAsyncTask;
	private ShowMyNumberAsyncTask showMyNumberAsyncTask;
	private CallAdsSwitchAsyncTask callAdsSwitchAsyncTask;

	private ChangeUsernameAsync changeUsernameAsync;
	private ChangePasswordAsync changePasswordAsync;

	private Fragment targetFragment;

	private InformativeDialog dialog = null;

	/**
	 * 
	 * @return A new SettingsFragment instance.
	 */
	public static Fragment instance() {
		return new SettingsFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen-view event is sent on every start, not only on the first creation.
		Utility.sendGoogleAnalytics(
				getResources().getString(R.string._SN_SETTINGS_FRAGMENT),
				getActivity());
	}

	/**
	 * @param inflater
	 *            to inflate layout in the view background
	 * @param container
	 *            to add this view to the target view
	 * @param savedInstanceState
	 *            in case any instance state need to load
	 * @return View for this fragment
	 * 
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sharedPreferences = getActivity().getSharedPreferences(
				getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		// Dialogs opened from this screen report back to the fragment's own target if one was set,
		// and otherwise to this fragment.
		targetFragment = this.getTargetFragment();
		if (targetFragment == null) {
			targetFragment = this;
		}
		// The layout is inflated with no parent, so layout parameters on its root are not applied
		// against the container.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_settings, null);
		complexViewSettingsPersonalInfo = (RelativeLayout) view
				.findViewById(R.id.complexViewSettingsPersonalInfo);
		complexViewSettingsPersonalInfo
				.setOnClickListener(new CustomOnClickListener(getActivity(),
						this));
		complexViewSettingsChangePhonenumber = (RelativeLayout) view
				.findViewById(R.id.complexViewSettingsChangePhonenumber);
		complexViewSettingsChangePhonenumber
				.setOnClickListener(new CustomOnClickListener(getActivity(),
						this));
		complexViewSettingsChangeUsername = (RelativeLayout) view
				.findViewById(R.id.complexViewSettingsChangeUsername);
		complexViewSettingsChangeUsername
				.setOnClickListener(new CustomOnClickListener(getActivity(),
						this));
		complexViewSettingsChangePassword = (RelativeLayout) view
				.findViewById(R.id.complexViewSettingsChangePassword);
		complexViewSettingsChangePassword
				.setOnClickListener(new CustomOnClickListener(getActivity(),
						this));
		complexViewSettingsChangeLanguage = (RelativeLayout) view
				.findViewById(R.id.complexViewSettingsChangeLang);
		complexViewSettingsChangeLanguage
				.setOnClickListener(new CustomOnClickListener(getActivity(),
						this));
		complexViewSettingsPrivacyPolicy = (RelativeLayout) view
				.findViewById(R.id.complexViewSettingsPrivacyPolicy);
		complexViewSettingsPrivacyPolicy
				.setOnClickListener(new CustomOnClickListener(getActivity(),
						this));
		complexViewSettingsTermsOfService = (RelativeLayout) view
				.findViewById(R.id.complexViewSettingsTermsOfService);
		complexViewSettingsTermsOfService
				.setOnClickListener(new CustomOnClickListener(getActivity(),
						this));

		checkBoxSettingsCallADS = (CheckBox) view
				.findViewById(R.id.checkBoxSettingsCallADS);

		// The call-ads state shares its default of "1" with the value CallAdsSwitchAsyncTask
		// writes through Integer.toString. For example, coreId 0 is stored as "0", which reads
		// back as unchecked.
		int isActiveCallAds = Integer
				.parseInt(sharedPreferences.getString(
						getResources().getString(
								R.string._SP_ADS_SERVICE_CALL_STATUS),
						Integer.toString(BusinessConstants.CALL_ADS_SWITCH_ON)));

		// The status is stored as a string, "1" for on and anything else for off. A missing key
		// reads as "1", so the box starts checked. A stored value that is not a decimal integer
		// makes Integer.parseInt throw while the view is being built.
		if (isActiveCallAds == BusinessConstants.CALL_ADS_SWITCH_ON) {
			checkBoxSettingsCallADS.setChecked(true);
		} else {
			checkBoxSettingsCallADS.setChecked(false);
		}

		// The initial checked state is set before the listener is attached. Attaching it earlier
		// would make the setChecked call above fire a network request every time the view is
		// created.
		checkBoxSettingsCallADS
				.setOnCheckedChangeListener(new CustomOnCheckedListener());

		checkBoxSettingsShowNumber = (CheckBox) view
				.findViewById(R.id.checkBoxSettingsShowNumber);

		int isShowNumber = Integer.parseInt(sharedPreferences.getString(
				getResources().getString(R.string._SP_SHOW_NUMBER_STATUS),
				Integer.toString(BusinessConstants.SHOW_MY_NUMBER_ON)));

		if (isShowNumber == BusinessConstants.SHOW_MY_NUMBER_ON) {
			checkBoxSettingsShowNumber.setChecked(true);
		} else {
			checkBoxSettingsShowNumber.setChecked(false);
		}

		checkBoxSettingsShowNumber
				.setOnCheckedChangeListener(new CustomOnCheckedListener());

		checkBoxSettingsCallTime = (CheckBox) view
				.findViewById(R.id.checkBoxSettingsCallTime);

		// The box shows the inverse of the skip flag. A missing flag reads as false, so the box
		// starts checked, and checking it later stores false.
		boolean isChecked = !sharedPreferences.getBoolean(getResources()
				.getString(R.string._SP_SWITCH_SKIP), false);

		checkBoxSettingsCallTime.setChecked(isChecked);

		checkBoxSettingsCallTime
				.setOnCheckedChangeListener(new CustomOnCheckedListener());

		switchSettingsSwitchPushNotificationFromAll = (Switch) view
				.findViewById(R.id.switchSettingsSwitchPushNotificationFromAll);

		boolean isCheckedNotificationAll = sharedPreferences.getBoolean(
				getResources().getString(R.string._SP_SWITCH_NOTIFICATION_ALL),
				true);

		switchSettingsSwitchPushNotificationFromAll
				.setChecked(isCheckedNotificationAll);

		// This listener is attached after setChecked for the same reason as above, so restoring
		// the saved value does not write it back.
		switchSettingsSwitchPushNotificationFromAll
				.setOnCheckedChangeListener(new CustomOnCheckedListener());

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is cleared and invalidated so this screen shows no options items.
		menu.clear();
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void startChangeUsernameAsyncTask(String newUsername,
			String oldUsername) {
		// An invalid name shows a dialog. A name equal to the current one does nothing, with no
		// dialog and no request.
		if (!Utility.isValidUsername(newUsername)) {
			dialog = new InformativeDialog(MessageConstants.INVALID_USERNAME, BusinessConstants.SETTINGS_DIALOG_USERNAME_RETRY, targetFragment);
			dialog.show(getActivity().getSupportFragmentManager(), "");
		} else if (!newUsername.equals(oldUsername)) {
			LoginAndRegistrationModel loginAndRegistrationModel = new LoginAndRegistrationModel();
			SharedPreferences sp = getActivity().getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			loginAndRegistrationModel.setToken(sp.getString(
					getResources().getString(R.string._SP_TOKEN), null));
			loginAndRegistrationModel.setUserName(newUsername);

			changeUsernameAsync = new ChangeUsernameAsync(getActivity());
			changeUsernameAsync.execute(loginAndRegistrationModel);
		}
	}

	@Override
	public void startChangePasswordAsyncTask(String oldPassword,
			String newPassword) {
		// An invalid new password shows a dialog. A new password identical to the old one does
		// nothing. The validity check runs before the equality check, so an invalid but unchanged
		// password still shows the dialog.
		if (!Utility.isValidPassword(newPassword)) {
			dialog = new InformativeDialog(MessageConstants.INVALID_PASSWORD, BusinessConstants.SETTINGS_DIALOG_PASSWORD_RETRY, targetFragment);
			dialog.show(getActivity().getSupportFragmentManager(), "");
		} else if (!oldPassword.equals(newPassword)) {
			LoginAndRegistrationModel loginAndRegistrationModel = new LoginAndRegistrationModel();
			SharedPreferences sp = getActivity().getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			loginAndRegistrationModel.setToken(sp.getString(
					getResources().getString(R.string._SP_TOKEN), null));

			loginAndRegistrationModel.setPassword(Utility.getMD5EncodedString(oldPassword));
			loginAndRegistrationModel.setNewPassword(Utility.getMD5EncodedString(newPassword));

			changePasswordAsync = new ChangePasswordAsync(getActivity());
			changePasswordAsync.execute(loginAndRegistrationModel);
		}
	}

	/**
	 * This opens the forgot-password screen with a request code. The code is parsed from a string
	 * resource, which must therefore hold a decimal integer.
	 */
	@Override
	public void callForgotPassword() {
		Bundle activityExtra = new Bundle();
		activityExtra
				.putInt(getResources().getString(R.string._B_REQUEST),
						Integer.parseInt(getResources().getString(
								R.string._REQUEST_TO_FORGOT_PASSWORD_FROM_SETTINGS)));
		Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
		intent.putExtras(activityExtra);
		getActivity().startActivity(intent);
	}

	@Override
	public void startChangePhonenumberAsyncTask(String countryCode,
			String phoneNumber) {
		SharedPreferences sp = getActivity().getSharedPreferences(
				getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		// No request is sent when the number is null or equals the stored one. The request goes
		// through the resend-SMS task, not ChangePhonenumberAsyncTask. If no token is stored, the
		// token is sent as null.
		if (phoneNumber != null
				&& !phoneNumber.equals(sp.getString(
						getResources().getString(R.string._SP_PHONE_NUMBER),
						null))) {
			LoginAndRegistrationModel loginAndRegistrationModel = new LoginAndRegistrationModel();
			loginAndRegistrationModel.setCountryCode(countryCode);
			loginAndRegistrationModel.setPhoneNumber(phoneNumber);
			loginAndRegistrationModel.setToken(sp.getString(
					getResources().getString(R.string._SP_TOKEN), null));

			resendSmsChangePhoneNumberAsync = new ResendSmsChangePhoneNumberAsync(
					getActivity());
			resendSmsChangePhoneNumberAsync
					.execute(loginAndRegistrationModel);
		}
	}

	/**
	 * @see android.support.v4.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		// Options menu participation is turned off once the fragment leaves its activity.
		setHasOptionsMenu(false);
	}

	/**
	 * Cancelling here stops replies from reaching a destroyed fragment. cancel(true) may interrupt
	 * the worker thread. A cancelled AsyncTask runs onCancelled instead of onPostExecute.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (resendSmsChangePhoneNumberAsync != null
				&& !resendSmsChangePhoneNumberAsync.isCancelled()) {
			resendSmsChangePhoneNumberAsync.cancel(true);
		}
		if (changePhonenumberAsyncTask != null
				&& !changePhonenumberAsyncTask.isCancelled()) {
			changePhonenumberAsyncTask.cancel(true);
		}
		if (showMyNumberAsyncTask != null
				&& !showMyNumberAsyncTask.isCancelled()) {
			showMyNumberAsyncTask.cancel(true);
		}

		if (callAdsSwitchAsyncTask != null
				&& !callAdsSwitchAsyncTask.isCancelled()) {
			callAdsSwitchAsyncTask.cancel(true);
		}

		if (changeUsernameAsync != null && !changeUsernameAsync.isCancelled()) {
			changeUsernameAsync.cancel(true);
		}
		if (changePasswordAsync != null && !changePasswordAsync.isCancelled()) {
			changePasswordAsync.cancel(true);
		}

	}

	/**
	 * This listener handles all four toggles, selected by view id. The two ads and number boxes
	 * send a network request, while the call-time box and the notification switch only write
	 * preferences.
	 */
	private class CustomOnCheckedListener implements
			CompoundButton.OnCheckedChangeListener {

		/**
		 * 
		 * @param buttonView
		 *            to determine which button is pressed
		 * @param isChecked
		 *            new checked state of the button
		 * 
		 * 
		 *            Description - this method will determine which button
		 *            changed its state and then perform accordingly
		 * 
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences sp;

			switch (buttonView.getId()) {
			case R.id.checkBoxSettingsCallADS:
				sp = getActivity().getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
				CoreModel coreModel = new CoreModel();

				if (isChecked) {
					coreModel.setCoreId(BusinessConstants.CALL_ADS_SWITCH_ON);
				} else {
					coreModel.setCoreId(BusinessConstants.CALL_ADS_SWITCH_OFF);
				}

				coreModel.setToken(sp.getString(getResources().getString(
						R.string._SP_TOKEN), null));

				// Each toggle replaces the field with a new task, so onDestroy can cancel only the
				// most recent one. CoreId carries the new state, 1 for checked and 0 for
				// unchecked.
				callAdsSwitchAsyncTask = new CallAdsSwitchAsyncTask(
						getActivity(), coreModel);
				callAdsSwitchAsyncTask.execute();

				break;
			case R.id.checkBoxSettingsShowNumber:
				sp = getActivity().getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
				coreModel = new CoreModel();

				if (isChecked) {
					coreModel.setCoreId(BusinessConstants.SHOW_MY_NUMBER_ON);
				} else {
					coreModel.setCoreId(BusinessConstants.SHOW_MY_NUMBER_OFF);
				}

				coreModel.setToken(sp.getString(getResources().getString(
						R.string._SP_TOKEN), null));

				// As with the ads switch, only the latest task is kept for cancellation. CoreId is
				// 1 when checked and 0 when unchecked.
				showMyNumberAsyncTask = new ShowMyNumberAsyncTask(
						getActivity(), coreModel);
				showMyNumberAsyncTask.execute();

				break;
			case R.id.checkBoxSettingsCallTime:
				sp = getActivity().getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL),
						Activity.MODE_PRIVATE);
				// The skip flag is the inverse of the box. Checking the box stores false and
				// unchecking it stores true. commit writes synchronously, so the value is on disk
				// before this call returns.
				sp.edit()
						.putBoolean(
								getResources().getString(
										R.string._SP_SWITCH_SKIP),
								!isChecked).commit();

				break;
			case R.id.switchSettingsSwitchPushNotificationFromAll:
				// Unlike the call-time flag, this is stored as the box shows it, with no
				// inversion.
				sharedPreferences.edit()
						.putBoolean(
								getString(R.string._SP_SWITCH_NOTIFICATION_ALL),
								isChecked).commit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @class CustomOnClickListener
	 * 
	 * Description - this class will react after user click on
	 * any settings row in respect to user selection
	 * 
	 */
	private class CustomOnClickListener implements View.OnClickListener {
		private Activity activity;
		private SharedPreferences sharedPreferences;
		private Fragment fragment;

		/**
		 * 
		 * @param activity
		 *            context used for starting new activities
		 * @param listenerFragment
		 *            fragment set as target of the opened dialogs
		 * 
		 */
		public CustomOnClickListener(Activity activity, Fragment listenerFragment) {
			this.activity = activity;
			fragment = listenerFragment;
			// The preferences are read once, when the listener is built. Values are looked up at
			// click time, so later changes are still seen.
			sharedPreferences = this.activity.getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.complexViewSettingsPersonalInfo:
				Intent intent = new Intent(activity,
						UserInformationDetails.class);
				Bundle activityExtra = new Bundle();
				activityExtra
						.putInt(getResources().getString(R.string._B_REQUEST),
								Integer.parseInt(getResources().getString(
										R.string._REQUEST_TO_USER_INFO_FROM_SETTINGS)));
				intent.putExtras(activityExtra);
				activity.startActivityForResult(intent, Integer.parseInt(getResources().getString(
						R.string._REQUEST_TO_USER_INFO_FROM_SETTINGS)));
				break;
			case R.id.complexViewSettingsChangePhonenumber:
				String phoneNumber = sharedPreferences.getString(getResources()
						.getString(R.string._SP_PHONE_NUMBER), null);
				DialogFragment dialogFragment = new ChangePhoneNumberDialog(
						phoneNumber, targetFragment);
				// The dialog is given targetFragment through its constructor and the listener's
				// fragment as its framework target. On this screen that fragment is always this
				// SettingsFragment.
				dialogFragment.setTargetFragment(fragment, 0);
				dialogFragment.show(getFragmentManager(), "");
				break;
			case R.id.complexViewSettingsChangeUsername:
				String username = sharedPreferences.getString(getResources()
						.getString(R.string._SP_USERNAME), null);
				dialogFragment = new ChangeUsernameDialog(username,
						targetFragment);
				dialogFragment.setTargetFragment(fragment, 0);
				dialogFragment.show(getFragmentManager(), "");
				break;
			case R.id.complexViewSettingsChangePassword:
				// Unlike the phone and username dialogs, this one is constructed with the
				// listener's fragment rather than targetFragment.
				dialogFragment = new ChangePasswordDialog(fragment);
				dialogFragment.setTargetFragment(fragment, 0);
				dialogFragment.show(getFragmentManager(), "");
				break;
			case R.id.complexViewSettingsChangeLang:
				dialogFragment = new ChangeLanguageDialog();
				dialogFragment.setTargetFragment(fragment, 0);
				dialogFragment.show(getFragmentManager(), "");
				break;
			case R.id.complexViewSettingsPrivacyPolicy:
				activityExtra = new Bundle();
				activityExtra
						.putInt(getResources().getString(R.string._B_REQUEST),
								Integer.parseInt(getResources().getString(
										R.string._REQUEST_TO_SHOW_PRIVACY_POLICY)));
				intent = new Intent(activity, BrowserActivity.class);
				intent.putExtras(activityExtra);
				activity.startActivity(intent);
				break;
			case R.id.complexViewSettingsTermsOfService:
				activityExtra = new Bundle();
				activityExtra
						.putInt(getResources().getString(R.string._B_REQUEST),
								Integer.parseInt(getResources().getString(
										R.string._REQUEST_TO_SHOW_TERM_OF_SERVICE)));
				intent = new Intent(activity, BrowserActivity.class);
				intent.putExtras(activityExtra);
				activity.startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * This task sends a change-number request. On message id 1000 it writes the returned
	 * activation code, country code and phone number to the main keys. Any other id is shown in a
	 * dialog. A null reply, or one without an id, shows id 1015.
	 */
	private class ChangePhonenumberAsyncTask extends
			AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {

		private DialogFragment dialog;
		private Activity activity;

		public ChangePhonenumberAsyncTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 * 
		 * Description - Called before doing action in background
		 * 
		 * Under - Start the progress dailog box in order to show that action is
		 * under processing
		 * 
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A task instance executes only once and the field starts as null, so the loading
			// dialog is always shown here.
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getFragmentManager(), "");
			}
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 * 
		 * @return LoginAndRegistrationModel the server response
		 * 
		 *         Description - Calls the server with the intended network call
		 *         and returns the response, if any
		 */
		@Override
		protected LoginAndRegistrationModel doInBackground(
				LoginAndRegistrationModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.changePhoneNumber(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled at destroy, the task skips onPostExecute, so its loading dialog is
			// dismissed here while it is still added.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 * @param loginAndRegistrationModel
		 *            the object that returned by doInBackground
		 *            <p>
		 *            Description - Dismiss the progress dialog and store the
		 *            new phone data or show the received message
		 *            </p>
		 */
		@Override
		protected void onPostExecute(
				LoginAndRegistrationModel loginAndRegistrationModel) {
			super.onPostExecute(loginAndRegistrationModel);
			// getResources and getFragmentManager need the fragment to be attached. If it is not,
			// the reply is dropped and the loading dialog stays open.
			if (!isCancelled() && isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (loginAndRegistrationModel != null
						&& loginAndRegistrationModel.getMessageId() != null) {
					switch (loginAndRegistrationModel.getMessageId()) {
					case MessageConstants.SUCCESSFUL:
						SharedPreferences sharedPreferences = activity
								.getSharedPreferences(getResources().getString(
										R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putString(
								getResources().getString(
										R.string._SP_ROOTING_DIALOG),
								getResources()
										.getString(
												R.string._ROOTING_CHANGE_PHONE_DIALOG));
						editor.putString(
								getResources().getString(
										R.string._SP_ACTIVATION_CODE),
								loginAndRegistrationModel.getActivationCode());
						editor.putString(
								getResources().getString(
										R.string._SP_COUNTRY_CODE),
								loginAndRegistrationModel.getCountryCode());
						editor.putString(
								getResources()
										.getString(R.string._SP_PHONE_NUMBER),
								loginAndRegistrationModel.getPhoneNumber());
						editor.commit();
						break;
					default:
						dialog = new InformativeDialog(
								loginAndRegistrationModel.getMessageId(),
								BusinessConstants.SETTINGS_DIALOG_PHONE_NUMBER_RETRY,
								targetFragment);
						dialog.show(getFragmentManager(), "");
						break;
					}
				} else {
					dialog = new InformativeDialog(
							MessageConstants.SERVER_ERROR_1,
							BusinessConstants.SETTINGS_DIALOG_PHONE_NUMBER_RETRY,
							targetFragment);
					dialog.show(getFragmentManager(), "");
				}
			}
		}
	}

	/**
	 * This task sends a change-username request. On message id 1000 it stores the new name,
	 * refreshes the menu header and shows a confirmation dialog. On 1002 it calls finishForToken.
	 * Any other reply is shown in a dialog.
	 */
	private class ChangeUsernameAsync extends
			AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {

		private DialogFragment dialog;
		private Activity activity;

		public ChangeUsernameAsync(Activity activity) {
			this.activity = activity;
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 * 
		 * Description - Called before doing action in background
		 * 
		 * Under - Start the progress dailog box in order to show that action is
		 * under processing
		 * 
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getFragmentManager(), "");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled at destroy, the task skips onPostExecute, so its loading dialog is
			// dismissed here while it is still added.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 * 
		 * @return LoginAndRegistrationModel the server response
		 * 
		 *         Description - Calls the server with the intended network call
		 *         and returns the response, if any
		 */
		@Override
		protected LoginAndRegistrationModel doInBackground(
				LoginAndRegistrationModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.changeUsername(params[0]);
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 * @param loginAndRegistrationModel
		 *            the object that returned by doInBackground
		 *            <p>
		 *            Description - Dismiss the progress dialog and store the
		 *            new username or show the received message
		 *            </p>
		 */
		@Override
		protected void onPostExecute(
				LoginAndRegistrationModel loginAndRegistrationModel) {
			super.onPostExecute(loginAndRegistrationModel);
			if (!isCancelled() && isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (loginAndRegistrationModel != null
						&& loginAndRegistrationModel.getMessageId() != null) {
					switch (loginAndRegistrationModel.getMessageId()) {
					case MessageConstants.SUCCESSFUL:
						SharedPreferences sharedPreferences = activity
								.getSharedPreferences(getResources().getString(
										R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(
								getResources().getString(R.string._SP_USERNAME),
								loginAndRegistrationModel.getUserName());
						editor.commit();
						((ISlidemenuHeaderUpdateListener) getActivity())
								.updateHeader();
						dialog = new InformativeDialog(MessageConstants.USERNAME_CHANGED_SUCSESSFUL);
						dialog.show(getFragmentManager(), "");
						break;
					case MessageConstants.TOKEN_ERROR:
						Utility.finishForToken(activity);
						break;
					default:
						dialog = new InformativeDialog(
								loginAndRegistrationModel.getMessageId(),
								BusinessConstants.SETTINGS_DIALOG_USERNAME_RETRY,
								targetFragment);
						dialog.show(getFragmentManager(), "");
						break;
					}

				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1,
							BusinessConstants.SETTINGS_DIALOG_USERNAME_RETRY,
							targetFragment);
					dialog.show(getFragmentManager(), "");
				}
			}
		}
	}

	/**
	 * This task sends the call-ads state held in model and unlocks the check box when the reply
	 * arrives.
	 */
	private class CallAdsSwitchAsyncTask extends
			AsyncTask<Void, Void, CoreModel> {

		private DialogFragment dialog;
		private Activity activity;
		private CoreModel model;
		private SharedPreferences sharedPreferences;

		public CallAdsSwitchAsyncTask(Activity activity, CoreModel model) {
			this.activity = activity;
			this.model = model;
			sharedPreferences = activity.getSharedPreferences(getResources()
					.getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);

		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 * 
		 * Description - Called before doing action in background
		 * 
		 * Under - Start the progress dailog box, store the new state as not
		 * yet synced and lock the check box
		 * 
		 */
		@Override
		protected void onPreExecute() {
			// The new state is saved and the sync status is set to 2 before the request runs. The
			// status becomes 1 only when the reply carries message id 1000. A failed, empty,
			// cancelled or rejected request leaves it at 2 while the stored state already holds
			// the new value.
			super.onPreExecute();
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getFragmentManager(), "");
			}

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(getResources().getString(
					R.string._SP_ADS_SERVICE_CALL_STATUS),
					Integer.toString(model.getCoreId()));

			editor.putInt(getResources().getString(
					R.string._SP_ADS_SERVICE_CALL_SYNC_STATUS),
					BusinessConstants.SYNCH_STATUS_UNDONE);
			editor.commit();

			// The box stays disabled until onPostExecute runs. This prevents a second toggle from
			// starting an overlapping request. If the task is cancelled or the fragment is
			// detached, that re-enable step is skipped.
			checkBoxSettingsCallADS.setEnabled(false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled at destroy, the task skips onPostExecute, so its loading dialog is
			// dismissed here while it is still added.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 * 
		 * @return CoreModel the server response
		 * 
		 *         Description - Calls the server with the intended network call
		 *         and returns the response, if any
		 */
		@Override
		protected CoreModel doInBackground(Void... params) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			return networkOperations.changeCallAdsSwitch(model);
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 * @param result
		 *            the object that returned by doInBackground
		 *            <p>
		 *            Description - Dismiss the progress dialog, mark the state
		 *            as synced on success and unlock the check box
		 *            </p>
		 */
		@Override
		protected void onPostExecute(CoreModel result) {
			super.onPostExecute(result);
			if (!isCancelled() && isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result != null && result.getMessageId() != null) {
					switch (result.getMessageId()) {
					case MessageConstants.SUCCESSFUL:
						if (sharedPreferences != null) {
							sharedPreferences
									.edit()
									.putInt(getResources()
											.getString(
													R.string._SP_ADS_SERVICE_CALL_SYNC_STATUS),
											BusinessConstants.SYNCH_STATUS_DONE)
									.commit();
						}
						break;
					// Id 1002 hands off to finishForToken, and the check box is still re-enabled
					// below.
					case MessageConstants.TOKEN_ERROR:
						Utility.finishForToken(activity);
						break;
					default:
						break;
					}
				}

				checkBoxSettingsCallADS.setEnabled(true);

			}
		}
	}

	/**
	 * This task sends the show-number state held in model. It follows the same save, lock, sync
	 * and unlock steps as CallAdsSwitchAsyncTask.
	 */
	private class ShowMyNumberAsyncTask extends
			AsyncTask<Void, Void, CoreModel> {

		private DialogFragment dialog;
		private Activity activity;
		private CoreModel model;
		private SharedPreferences sharedPreferences;

		public ShowMyNumberAsyncTask(Activity activity, CoreModel model) {
			this.activity = activity;
			this.model = model;
			sharedPreferences = this.activity.getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);

		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 * 
		 * Description - Called before doing action in background
		 * 
		 * Under - Start the progress dailog box, store the new state as not
		 * yet synced and lock the check box
		 * 
		 */
		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getFragmentManager(), "");
			}
			// The chained commit saves the status string at once. The second commit saves the sync
			// flag set to 2 through the same editor.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(
					getResources().getString(R.string._SP_SHOW_NUMBER_STATUS),
					Integer.toString(model.getCoreId())).commit();

			editor.putInt(getResources().getString(
					R.string._SP_SHOW_NUMBER_SYNC_STATUS),
					BusinessConstants.SYNCH_STATUS_UNDONE);
			editor.commit();

			// The box stays disabled until the reply arrives so that a second toggle cannot start
			// an overlapping request.
			checkBoxSettingsShowNumber.setEnabled(false);

			super.onPreExecute();
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 * 
		 * @return CoreModel the server response
		 * 
		 *         Description - Calls the server with the intended network call
		 *         and returns the response, if any
		 */
		@Override
		protected CoreModel doInBackground(Void... params) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			return networkOperations.changeShowPhoneNumber(model);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled at destroy, the task skips onPostExecute, so its loading dialog is
			// dismissed here while it is still added.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 * @param result
		 *            the object that returned by doInBackground
		 *            <p>
		 *            Description - Dismiss the progress dialog, mark the state
		 *            as synced on success and unlock the check box
		 *            </p>
		 */
		@Override
		protected void onPostExecute(CoreModel result) {
			super.onPostExecute(result);
			if (!isCancelled() && isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result != null && result.getMessageId() != null) {
					switch (result.getMessageId()) {
					case MessageConstants.SUCCESSFUL:
						if (sharedPreferences != null) {
							sharedPreferences
									.edit()
									.putInt(getResources()
											.getString(
													R.string._SP_SHOW_NUMBER_SYNC_STATUS),
											BusinessConstants.SYNCH_STATUS_DONE)
									.commit();
						}
						break;
					// Id 1002 hands off to finishForToken, and the check box is still re-enabled
					// below.
					case MessageConstants.TOKEN_ERROR:
						Utility.finishForToken(activity);
						break;
					default:
						break;
					}
				}
				checkBoxSettingsShowNumber.setEnabled(true);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * This task requests a new SMS for the changed number. On message id 1000 it stores the
	 * pending data and opens ActivationActivity. On 1002 it calls finishForToken. Any other reply
	 * is shown in a dialog.
	 */
	private class ResendSmsChangePhoneNumberAsync extends
			AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {

		private DialogFragment dialog;
		private Activity activity;

		public ResendSmsChangePhoneNumberAsync(Activity activity) {
			this.activity = activity;
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 * 
		 * Description - Called before doing action in background
		 * 
		 * Under - Start the progress dailog box in order to show that action is
		 * under processing
		 * 
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getFragmentManager(), "");
			}
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 * 
		 * @return LoginAndRegistrationModel the server response
		 * 
		 *         Description - Calls the server with the intended network call
		 *         and returns the response, if any
		 */
		@Override
		protected LoginAndRegistrationModel doInBackground(
				LoginAndRegistrationModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			return networkOperations.resendSms(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled at destroy, the task skips onPostExecute, so its loading dialog is
			// dismissed here while it is still added.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 * @param loginAndRegistrationModel
		 *            the object that returned by doInBackground
		 *            <p>
		 *            Description - Dismiss the progress dialog, store the
		 *            pending phone data and open the activation screen, or
		 *            show the received message
		 *            </p>
		 */
		@Override
		protected void onPostExecute(
				LoginAndRegistrationModel loginAndRegistrationModel) {
			super.onPostExecute(loginAndRegistrationModel);
			if (!isCancelled() && isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (loginAndRegistrationModel != null
						&& loginAndRegistrationModel.getMessageId() != null) {
					switch (loginAndRegistrationModel.getMessageId()) {
					case MessageConstants.SUCCESSFUL:
						SharedPreferences sharedPreferences = activity
								.getSharedPreferences(getResources().getString(
										R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						// On success the new number is kept under the temporary keys, and the main
						// phone keys are not changed here. The activation screen is then given the
						// new number in its extras.
						editor.putString(
								getResources().getString(
										R.string._SP_ACTIVATION_CODE),
								loginAndRegistrationModel.getActivationCode());
						editor.putString(
								getResources().getString(
										R.string._SP_TEMP_COUNTRY_CODE),
								loginAndRegistrationModel.getCountryCode());
						editor.putString(
								getResources().getString(
										R.string._SP_TEMP_PHONE_NUMBER),
								loginAndRegistrationModel.getPhoneNumber());

						editor.putString(
								getResources().getString(
										R.string._SP_ROOTING_DIALOG),
								getResources().getString(
										R.string._ROOTING_CHANGE_PHONE_ACTIVITY));
						editor.commit();
						Bundle activityExtra = new Bundle();
						activityExtra
								.putInt(getString(R.string._B_REQUEST),
										Integer.parseInt(getResources()
												.getString(
														R.string._REQUEST_FROM_SETTINGS)));
						activityExtra
								.putString(
										getString(R.string._B_USER_NEW_PHONE_NUMBER),
										loginAndRegistrationModel
												.getPhoneNumber());
						Intent intent = new Intent(activity,
								ActivationActivity.class);
						intent.putExtras(activityExtra);
						activity.startActivity(intent);

						break;
					case MessageConstants.TOKEN_ERROR:
						Utility.finishForToken(activity);
						break;
					default:
						dialog = new InformativeDialog(
								loginAndRegistrationModel.getMessageId());
						dialog.show(getFragmentManager(), "");
						break;
					}
				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getFragmentManager(), "");
				}
			}
		}
	}

	/**
	 * This task sends the old and new password. On message id 1000 it only shows a dialog and
	 * stores nothing locally. On 1002 it calls finishForToken.
	 */
	private class ChangePasswordAsync extends
			AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {

		private DialogFragment dialog;
		private Activity activity;

		public ChangePasswordAsync(Activity activity) {
			this.activity = activity;
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 * 
		 * Description - Called before doing action in background
		 * 
		 * Under - Start the progress dailog box in order to show that action is
		 * under processing
		 * 
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getFragmentManager(), "");
			}
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 * 
		 * @return LoginAndRegistrationModel the server response
		 * 
		 *         Description - Calls the server with the intended network call
		 *         and returns the response, if any
		 */
		@Override
		protected LoginAndRegistrationModel doInBackground(
				LoginAndRegistrationModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			return networkOperations.changePassword(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled at destroy, the task skips onPostExecute, so its loading dialog is
			// dismissed here while it is still added.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 * @param loginAndRegistrationModel
		 *            the object that returned by doInBackground
		 *            <p>
		 *            Description - Dismiss the progress dialog and show the
		 *            received message
		 *            </p>
		 */
		@Override
		protected void onPostExecute(
				LoginAndRegistrationModel loginAndRegistrationModel) {
			// Both the dismissal and the result dialogs are skipped when the task is cancelled or
			// the fragment is detached.
			if (!isCancelled() && isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (loginAndRegistrationModel != null
						&& loginAndRegistrationModel.getMessageId() != null) {
					switch (loginAndRegistrationModel.getMessageId()) {
					case MessageConstants.SUCCESSFUL:
						// On success the loading dialog field is replaced, so later dismiss calls
						// on it reach the result dialog instead.
						dialog = new InformativeDialog(MessageConstants.PASSWORD_SUCCESSFULLY_CHANGED);
						dialog.show(getFragmentManager(), "");
						break;
					case MessageConstants.TOKEN_ERROR:
						Utility.finishForToken(activity);
						break;
					default:
						dialog = new InformativeDialog(
								loginAndRegistrationModel.getMessageId(),
								BusinessConstants.SETTINGS_DIALOG_PASSWORD_RETRY,
								targetFragment);
						dialog.show(getFragmentManager(), "");
						break;
					}

				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1,
							BusinessConstants.SETTINGS_DIALOG_PASSWORD_RETRY,
							targetFragment);
					dialog.show(getFragmentManager(), "");
				}
				super.onPostExecute(loginAndRegistrationModel);
			}
		}
	}

}
