/*
 * Builds a dialog with old, new and confirm password fields plus a forgot-password link, and
 * passes valid input to the target fragment through IChangePasswordListener. onCreateDialog
 * inflates the layout, caches the three fields and wires two inner listeners: one for the forgot
 * link and one for the OK button. The OK listener validates first. On failure it shows an
 * InformativeDialog that carries a retry code and the stored fragment, and it does not call the
 * listener. When a target fragment is set it replaces the constructor argument, because the
 * fragment manager keeps that link when the dialog is recreated.
 */
package com.quabevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.interfaces.IChangePasswordListener;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class ChangePasswordDialog extends DialogFragment
{
	/**
	 * Fragment handed to InformativeDialog when validation fails; onCreateDialog replaces it with
	 * the target fragment when one is set.
	 */
	private Fragment fragment;

	private TextView buttonDialogChangePasswordForgot;
	private EditText editTextDialogChangePasswordOldPassword;
	private EditText editTextDialogChangePasswordNewPassword;
	private EditText editTextDialogChangePasswordNewPasswordConfirm;

	public ChangePasswordDialog()
	{
	}

	public ChangePasswordDialog(Fragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_CHANGE_PASSWORD_DIALOG), getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A dialog rebuilt by the system goes through the empty constructor and loses the
		// constructor argument, so the target fragment takes priority.
		if (getTargetFragment() != null)
			fragment = getTargetFragment();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_change_password, null);

		editTextDialogChangePasswordOldPassword = (EditText) dialoglayout.findViewById(R.id.editTextDialogChangePasswordOldPassword);
		editTextDialogChangePasswordNewPassword = (EditText) dialoglayout.findViewById(R.id.editTextDialogChangePasswordNewPassword);
		editTextDialogChangePasswordNewPasswordConfirm = (EditText) dialoglayout.findViewById(R.id.editTextDialogChangePasswordNewPasswordConfirm);
		buttonDialogChangePasswordForgot = (TextView) dialoglayout.findViewById(R.id.buttonDialogChangePasswordForgot);
		// The link is a plain TextView inside the layout, not a dialog button, so it needs a View
		// click listener.
		buttonDialogChangePasswordForgot.setOnClickListener(new CustomOnClickListener());
		builder.setView(dialoglayout);

		View dialogTitlelayout = inflater.inflate(R.layout.settings_dialog_informative_title, null);
		TextView title = (TextView) dialogTitlelayout.findViewById(R.id.textViewSettingsFragmentInformativeMessage);
		title.setText(getResources().getString(R.string.title_change_password));
		builder.setCustomTitle(dialogTitlelayout);

		builder.setPositiveButton(getResources().getString(R.string.button_ok_upper_case), new CustomOnDialogButtonClickListener());
		// A null listener on Cancel only dismisses the dialog.
		builder.setNegativeButton(getResources().getString(R.string.button_cancel), null);
		return builder.create();
	}
	
	private class CustomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.buttonDialogChangePasswordForgot:
					// The target fragment must implement IChangePasswordListener, or this cast
					// throws ClassCastException.
					IChangePasswordListener callback = (IChangePasswordListener) getTargetFragment();
					callback.callForgotPassword();
					break;
			}
		}
	}

	private class CustomOnDialogButtonClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			DialogFragment dialogInformative;

			// Only the old and new fields are checked for blanks. A blank confirm field is caught
			// by the mismatch check below, because by then the new password is non-blank. Example:
			// "  " in the old field trims to length 0 and opens the retry dialog.
			if (editTextDialogChangePasswordOldPassword.getText().toString().trim().length() == 0 || editTextDialogChangePasswordNewPassword.getText().toString().trim().length() == 0)
			{
				// empty password field
				dialogInformative = new InformativeDialog(MessageConstants.EMPTY_PASSWORD, BusinessConstants.SETTINGS_DIALOG_PASSWORD_RETRY, fragment);
				dialogInformative.show(getFragmentManager(), "");
			}
			else if (!editTextDialogChangePasswordNewPassword.getText().toString().trim().equals(editTextDialogChangePasswordNewPasswordConfirm.getText().toString().trim()))
			{
				// confirmation does not match the new password
				dialogInformative = new InformativeDialog(MessageConstants.PASSWORD_DOES_NOT_MATCH, BusinessConstants.SETTINGS_DIALOG_PASSWORD_RETRY, fragment);
				dialogInformative.show(getFragmentManager(), "");
			}
			else
			{
				// The untrimmed text is passed on; trimming above served only the checks.
				IChangePasswordListener callback = (IChangePasswordListener) getTargetFragment();
				callback.startChangePasswordAsyncTask(editTextDialogChangePasswordOldPassword.getText().toString(), editTextDialogChangePasswordNewPassword.getText().toString());
			}
		}
	}
}
