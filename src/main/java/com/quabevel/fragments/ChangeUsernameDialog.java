/*
 * Lets the user edit a username that starts prefilled with the current one, then passes the new
 * and old values to the target fragment through IChangeUsernameListener. The constructor stores
 * the current name in the arguments bundle, and onCreateDialog reads it back from there, so the
 * name survives recreation through the empty constructor. The OK handler dismisses this dialog
 * first. It then either shows an InformativeDialog with the username retry code for blank input or
 * starts the change.
 */
package com.quabevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.interfaces.IChangeUsernameListener;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class ChangeUsernameDialog extends DialogFragment
{
	private EditText editTextChangeUsernameDialogUsername;
	private Fragment fragment;
	private String username;

	public ChangeUsernameDialog()
	{
	}

	public ChangeUsernameDialog(String username)
	{
		this.username = username;
		// The fragment manager keeps the arguments bundle across recreation; it does not keep
		// plain fields.
		Bundle arguments = new Bundle();
		arguments.putString("username", username);
		setArguments(arguments);
	}
	
	public ChangeUsernameDialog(String username, Fragment fragment)
	{
		// Chains to the single-argument constructor so the arguments bundle is set up on both
		// paths.
		this(username);
		this.fragment = fragment;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_CHANGE_USERNAME_DIALOG), getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Sets the hosting activity's window background, not only this dialog's, to transparent.
		getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Overwrites the field from the arguments, so the bundle is the single source of the old
		// name.
		username = getArguments().getString("username");
		if (getTargetFragment() != null)
			fragment = getTargetFragment();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_change_username, null);

		editTextChangeUsernameDialogUsername = (EditText) dialoglayout.findViewById(R.id.editTextChangeUsernameDialogUsername);
		
		if (username != null)
			editTextChangeUsernameDialogUsername.setText(username);

		builder.setView(dialoglayout);

		View dialogTitlelayout = inflater.inflate(R.layout.settings_dialog_informative_title, null);
		TextView title = (TextView) dialogTitlelayout.findViewById(R.id.textViewSettingsFragmentInformativeMessage);
		title.setText(getResources().getString(R.string.title_change_username));
		builder.setCustomTitle(dialogTitlelayout);

		builder.setPositiveButton(R.string.button_ok_upper_case, new CustomOnClickListener());
		builder.setNegativeButton(R.string.button_cancel, null);

		return builder.create();
	}

	private class CustomOnClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Dismissing first means the informative dialog, if shown, does not stack over this
			// one.
			dialog.dismiss();
			if (editTextChangeUsernameDialogUsername.getText().toString().trim().length() == 0)
			{
				// empty username field
				InformativeDialog informativeDialog = new InformativeDialog(MessageConstants.EMPTY_USERNAME, BusinessConstants.SETTINGS_DIALOG_USERNAME_RETRY, fragment);
				// Shown through the activity's support fragment manager rather than this
				// fragment's own manager.
				informativeDialog.show(getActivity().getSupportFragmentManager(), "");
			}
			else
			{
				IChangeUsernameListener callback = (IChangeUsernameListener) getTargetFragment();
				// The new name is trimmed and the old one is passed as stored. Example: input "
				// bob " with old name "al" sends ("bob", "al").
				callback.startChangeUsernameAsyncTask(editTextChangeUsernameDialogUsername.getText().toString().trim(), username);
			}
		}
	}
}
