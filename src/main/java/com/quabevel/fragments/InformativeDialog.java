/*
 * Displays a titled alert with one OK button whose text is chosen from a message id, used by the
 * app's screens to report results and errors. The id, plus an optional retry code and target
 * fragment, are kept in the fragment's arguments and target link. That way they survive the
 * framework recreating the dialog through the empty constructor. onCreateDialog reads them back,
 * maps the id to a string resource and binds OK to a listener. For the three settings retry codes,
 * that listener opens the matching change-phone, change-username or change-password dialog aimed
 * at the same target fragment.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class InformativeDialog extends DialogFragment {

	private TextView textView;
	private int messageId;
	/**
	 * -1 means no follow-up action; it is also the default read back when the arguments carry no
	 * code.
	 */
	private int code = -1;
	/**
	 * Placeholder until a target fragment exists; onCreateDialog replaces it with the target when
	 * one is set.
	 */
	private Fragment fragment = new Fragment();

	public InformativeDialog() {
		super();
	}

	/**
	 * Stores the id in the arguments so an instance rebuilt through the empty constructor still
	 * knows which message to show. No code is stored, so OK only closes the dialog.
	 */
	public InformativeDialog(int messageId) {
		super();
		this.messageId = messageId;
		Bundle arguments = new Bundle();
		arguments.putInt("messageId", messageId);
		setArguments(arguments);
	}

	/**
	 * Adds a retry code and target fragment. The code goes into the arguments bundle created by
	 * the one-argument constructor, and setTargetFragment with request code 0 keeps the fragment
	 * link across recreation.
	 */
	public InformativeDialog(int messageId, int code, Fragment fragment) {
		this(messageId);
		this.code = code;
		this.fragment = fragment;
		getArguments().putInt("code", code);
		setTargetFragment(fragment, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_INFORMATION_DIALOG), getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Values come from the arguments, not the fields, because after recreation the fields hold
		// their defaults; code falls back to -1 when absent.
		messageId = getArguments().getInt("messageId");
		code = getArguments().getInt("code", -1);
		if (getTargetFragment() != null)
			fragment = getTargetFragment();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View dialoglayout = inflater.inflate(R.layout.dialog_informative, null);

		textView = (TextView) dialoglayout.findViewById(R.id.textViewInformativeMessage);
		textView.setText(getMessageById(messageId));

		builder.setView(dialoglayout);

		View customTitleView = inflater.inflate(R.layout.dialog_informative_title, null);
		// The title layout uses the same view id as the body, looked up in its own inflated view.
		TextView textViewTitle = (TextView) customTitleView.findViewById(R.id.textViewInformativeMessage);
		textViewTitle.setText(R.string.title_dialog_info);

		builder.setCustomTitle(customTitleView);

		// The listener is built here, so it captures the activity and code of this showing. An
		// AlertDialog button also closes the dialog after the listener runs.
		builder.setPositiveButton(R.string.button_ok_upper_case, new InformationDialogOnClickListener(getActivity(), code));

		return builder.create();
	}

	// helping part
	private String getMessageById(int messageId) {
		String message;
		// Maps each listed id to its string; the three server-error ids share one message. For
		// example, the friends tab's SERVER_ERROR_1 shows message_server_error.
		switch (messageId) {
		case MessageConstants.NO_INTERNET_CONNECTION:
			message = getResources().getString(R.string.message_internet_connection_problem);
			break;
		case MessageConstants.NO_NETWORK_CONNECTION:
			message = getResources().getString(R.string.message_network_connection_problem);
			break;
		case MessageConstants.SERVER_CONNECTION_PROBLEM:
			message = getResources().getString(R.string.message_server_connection_problem);
			break;
		case MessageConstants.ALREADY_REGISTERED_PHONE_NUMBER:
			message = getResources().getString(R.string.message_already_registered_phonenumber);
			break;
		case MessageConstants.SEND_SMS_ERROR:
			message = getResources().getString(R.string.message_can_not_send_activation_code);
			break;
		case MessageConstants.WRONG_ACTIVATION_CODE:
			message = getResources().getString(R.string.message_wrong_activation_code);
			break;
		case MessageConstants.ACTIVATION_CODE_USED:
			message = getResources().getString(R.string.message_activation_code_used);
			break;
		case MessageConstants.SERVER_ERROR_3:
		case MessageConstants.SERVER_ERROR_2:
		case MessageConstants.SERVER_ERROR_1:
			message = getResources().getString(R.string.message_server_error);
			break;
		case MessageConstants.APP_SIGNATURE_ERROR:
			message = getResources().getString(R.string.message_missing_data);
			break;
		case MessageConstants.EXCEPTION_ERROR:
			message = getResources().getString(R.string.message_exception);
			break;
		case MessageConstants.WRONG_EMAIL_ADDRESS:
			message = getResources().getString(R.string.message_wrong_email_address);
			break;
		case MessageConstants.PASSWORD_SUCCESSFULLY_CHANGED:
			message = getResources().getString(R.string.message_password_changed_successfully);
			break;
		case MessageConstants.EMPTY_USERNAME:
			message = getResources().getString(R.string.message_empty_username);
			break;
		case MessageConstants.EMPTY_PASSWORD:
			message = getResources().getString(R.string.message_empty_password);
			break;
		case MessageConstants.EMPTY_PHONE_NUMBER:
			message = getResources().getString(R.string.message_empty_phone_number);
			break;
		case MessageConstants.EMPTY_ACTIVATION_CODE:
			message = getResources().getString(R.string.message_empty_activtion_code);
			break;
		case MessageConstants.WRONG_USER_OR_PASSWORD:
			message = getResources().getString(R.string.message_wrong_user_or_password);
			break;
		case MessageConstants.INVALID_USERNAME:
			message = getResources().getString(R.string.message_invalid_username);
			break;
		case MessageConstants.INVALID_PASSWORD:
			message = getResources().getString(R.string.message_invalid_password);
			break;
		case MessageConstants.PASSWORD_DOES_NOT_MATCH:
			message = getResources().getString(R.string.message_does_not_match_password);
			break;
		case MessageConstants.ALREADY_REGISTERED_USER_NAME:
			message = getResources().getString(R.string.message_alreay_registered_user_name);
			break;
		case MessageConstants.INVETER_NAME_INCORRECT:
			message = getResources().getString(R.string.message_invater_name_can_not_found);
			break;
		case MessageConstants.OLD_PASSWORD_FAIL_ERROR:
			message = getResources().getString(R.string.message_fail_old_password);
			break;
		case MessageConstants.INVITER_SAME_AS_USERNAME:
			message = getResources().getString(R.string.message_inviter_same_as_username);
			break;
		case MessageConstants.WRONG_PHONE_NUMBER_PASSWORD:
			message = getResources().getString(R.string.message_wrong_phone_or_password);
			break;
		case MessageConstants.USERNAME_CHANGED_SUCSESSFUL:
			message = getResources().getString(R.string.message_change_username_successful);
			break;
		case MessageConstants.NOT_FOUND_INVITER:
			message = getResources().getString(R.string.message_not_found_inviter);
			break;
		case MessageConstants.CAN_NOT_BE_EMPTY_SUBMIT_TEXT:
			message = getResources().getString(R.string.message_can_not_be_empty_submit_edit_text);
			break;
		case MessageConstants.CAN_NOT_BE_EMPTY_OR_FLOAT_NUMBER_SUBMIT_TEXT:
			message = getResources().getString(R.string.message_can_not_be_empty_or_float_submit_edit_text);
			break;
		case MessageConstants.CURRENT_AMOUNT_LIMIT_ERROR:
			message = getResources().getString(R.string.message_current_amount_limit_error);
			break;
		case MessageConstants.START_AMOUNT_LIMIT_ERROR:
			message = getResources().getString(R.string.message_start_amount_limit_error);
			break;
		case MessageConstants.NEXT_AMOUNT_LIMIT_ERROR:
			message = getResources().getString(R.string.message_next_amount_amount_limit_error);
			break;
		case MessageConstants.SAME_TRANSACTION_PENDING_ERROR:
			message = getResources().getString(R.string.message_same_transaction_pending_error);
			break;
		default:
			// An id not listed above gets a generic text rather than an empty message.
			message = getResources().getString(R.string.message_default);
		}
		return message;
	}

	private class InformationDialogOnClickListener implements DialogInterface.OnClickListener {
		Activity activity;
		int code;
		SharedPreferences sharedPreferences = null;
		DialogFragment dialog = null;

		public InformationDialogOnClickListener(Activity activity, int code) {
			super();
			this.code = code;
			this.activity = activity;
			// Preferences are opened once when the dialog is built; the stored values are read
			// only on click.
			sharedPreferences = activity.getSharedPreferences(activity.getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Only the three settings retry codes open a follow-up dialog; -1 and any other code
			// do nothing, and the button just closes this dialog.
			switch (code) {
			case BusinessConstants.SETTINGS_DIALOG_PHONE_NUMBER_RETRY:
				// Prefills the change-phone dialog with the stored number, or null if none is
				// stored.
				String phoneNumber = sharedPreferences.getString(activity.getResources().getString(R.string._SP_PHONE_NUMBER), null);
				dialog = new ChangePhoneNumberDialog(phoneNumber, fragment);
				// The follow-up gets the same fragment both through its constructor and through
				// setTargetFragment with request code 0.
				dialog.setTargetFragment(fragment, 0);
				// Shown through this dialog's fragment manager, so this dialog must still be
				// attached when OK is pressed.
				dialog.show(getFragmentManager(), "");
				break;
			case BusinessConstants.SETTINGS_DIALOG_USERNAME_RETRY:
				String username = sharedPreferences.getString(getResources().getString(R.string._SP_USERNAME), null);
				dialog = new ChangeUsernameDialog(username, fragment);
				dialog.setTargetFragment(fragment, 0);
				dialog.show(getFragmentManager(), "");
				break;
			case BusinessConstants.SETTINGS_DIALOG_PASSWORD_RETRY:
				dialog = new ChangePasswordDialog(fragment);
				dialog.setTargetFragment(fragment, 0);
				dialog.show(getFragmentManager(), "");
				break;
			default:
				break;
			}
		}
	}
}
