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

import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

/**
 * Dialog showing the text for a message id. With code 0, 1 or 2, its OK button opens a follow-up
 * dialog aimed at the given fragment.
 */
public class InformativeDialog extends DialogFragment {

	private TextView textView;
	private int messageId;
	/**
	 * -1 makes OK just close the dialog, since onClick acts only on 0, 1 and 2.
	 */
	private int code = -1;
	/**
	 * Placeholder for the one-argument constructor. Follow-up dialogs use the fragment only with
	 * codes 0 to 2, which only the three-argument constructor sets.
	 */
	private Fragment fragment = new Fragment();

	public InformativeDialog() {
		super();
	}

	public InformativeDialog(int messageId) {
		super();
		this.messageId = messageId;
		Bundle arguments = new Bundle();
		arguments.putInt("messageId", messageId);
		setArguments(arguments);
	}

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

		// The title has its own layout. The same view id is looked up, but inside this separately
		// inflated view.
		View customTitleView = inflater.inflate(R.layout.dialog_informative_title, null);
		TextView textViewTitle = (TextView) customTitleView.findViewById(R.id.textViewInformativeMessage);
		textViewTitle.setText(R.string.title_dialog_info);

		builder.setCustomTitle(customTitleView);

		// The listener reads preferences from getActivity() when it is built, so the dialog must
		// be attached at this point.
		builder.setPositiveButton(R.string.button_ok_upper_case, new InformationDialogOnClickListener(getActivity(), code));

		return builder.create();
	}

	// helping part
	private String getMessageById(int messageId) {
		String message;
		// Several ids share the server error text (1003, 1010, 1015). Any id not listed falls to
		// message_default, so a new id shows the generic text until it is added here.
		switch (messageId) {
		case 1:
			message = getResources().getString(R.string.message_internet_connection_problem);
			break;
		case 2:
			message = getResources().getString(R.string.message_network_connection_problem);
			break;
		case 7:
			message = getResources().getString(R.string.message_server_connection_problem);
			break;
		case 1005:
			message = getResources().getString(R.string.message_already_registered_phonenumber);
			break;
		case 1006:
			message = getResources().getString(R.string.message_can_not_send_activation_code);
			break;
		case 8:
			message = getResources().getString(R.string.message_wrong_activation_code);
			break;
		case 1011:
			message = getResources().getString(R.string.message_activation_code_used);
			break;
		case 1003:
		case 1010:
		case 1015:
			message = getResources().getString(R.string.message_server_error);
			break;
		case 1001:
			message = getResources().getString(R.string.message_missing_data);
			break;
		case 6:
			message = getResources().getString(R.string.message_exception);
			break;
		case 1771:
			message = getResources().getString(R.string.message_wrong_email_address);
			break;
		case 1200:
			message = getResources().getString(R.string.message_password_changed_successfully);
			break;
		case 9:
			message = getResources().getString(R.string.message_empty_username);
			break;
		case 10:
			message = getResources().getString(R.string.message_empty_password);
			break;
		case 11:
			message = getResources().getString(R.string.message_empty_phone_number);
			break;
		case 12:
			message = getResources().getString(R.string.message_empty_activtion_code);
			break;
		case 1008:
			message = getResources().getString(R.string.message_wrong_user_or_password);
			break;
		case 91:
			message = getResources().getString(R.string.message_invalid_username);
			break;
		case 92:
			message = getResources().getString(R.string.message_invalid_password);
			break;
		case 14:
			message = getResources().getString(R.string.message_does_not_match_password);
			break;
		case 1018:
			message = getResources().getString(R.string.message_alreay_registered_user_name);
			break;
		case 1029:
			message = getResources().getString(R.string.message_invater_name_can_not_found);
			break;
		case 1020:
			message = getResources().getString(R.string.message_fail_old_password);
			break;
		case 1772:
			message = getResources().getString(R.string.message_inviter_same_as_username);
			break;
		case 1017:
			message = getResources().getString(R.string.message_wrong_phone_or_password);
			break;
		case 15:
			message = getResources().getString(R.string.message_change_username_successful);
			break;
		case 1019:
			message = getResources().getString(R.string.message_not_found_inviter);
			break;
		case 61:
			message = getResources().getString(R.string.message_can_not_be_empty_submit_edit_text);
			break;
		case 62:
			message = getResources().getString(R.string.message_can_not_be_empty_or_float_submit_edit_text);
			break;
		case 1021:
			message = getResources().getString(R.string.message_current_amount_limit_error);
			break;
		case 1022:
			message = getResources().getString(R.string.message_start_amount_limit_error);
			break;
		case 1023:
			message = getResources().getString(R.string.message_next_amount_amount_limit_error);
			break;
		case 1024:
			message = getResources().getString(R.string.message_same_transaction_pending_error);
			break;
		default:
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
			sharedPreferences = activity.getSharedPreferences(activity.getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			switch (code) {
			case 0:
				// The stored phone number is null when none was saved, and it is handed to the
				// dialog as is.
				String phoneNumber = sharedPreferences.getString(activity.getResources().getString(R.string._SP_PHONE_NUMBER), null);
				dialog = new ChangePhoneNumberDialog(phoneNumber, fragment);
				// The fragment is set as the target so the follow-up dialog can reach it through
				// getTargetFragment.
				dialog.setTargetFragment(fragment, 0);
				dialog.show(getFragmentManager(), "");
				break;
			case 1:
				String username = sharedPreferences.getString(getResources().getString(R.string._SP_USERNAME), null);
				dialog = new ChangeUsernameDialog(username, fragment);
				dialog.setTargetFragment(fragment, 0);
				dialog.show(getFragmentManager(), "");
				break;
			case 2:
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
