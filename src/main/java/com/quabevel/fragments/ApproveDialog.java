/*
 * Shows a confirmation dialog for changing the user's photo or cover and reports the user's choice
 * to the target fragment. The message id is stored in the fragment arguments and read back in
 * onCreateDialog to pick the text. The button listener uses the same id to choose which
 * IChangePhotoAndCover callback to call.
 */
package com.quabevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quabevel.constants.MessageConstants;
import com.quabevel.interfaces.IChangePhotoAndCover;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class ApproveDialog extends DialogFragment {
	private int messageId;
	private TextView textView;

	public ApproveDialog() {
	}

	/**
	 * The id goes into the arguments because the framework rebuilds a fragment with the empty
	 * constructor, and onCreateDialog reads the id back from there.
	 */
	public ApproveDialog(int messageId) {
		this.messageId = messageId;
		Bundle arguments = new Bundle();
		arguments.putInt("messageId", messageId);
		setArguments(arguments);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Google Analytics
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_APPROVE_DIALOG), getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		messageId = getArguments().getInt("messageId");

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View dialoglayout = inflater.inflate(R.layout.dialog_informative, null);
		textView = (TextView) dialoglayout.findViewById(R.id.textViewInformativeMessage);
		textView.setText(getMessageById(messageId));

		builder.setView(dialoglayout);
		builder.setTitle(getResources().getString(R.string.title_dialog_approve));

		// Both buttons share one listener class, which tells them apart by its which argument.
		builder.setPositiveButton(R.string.button_ok_upper_case, new CustomOnClickListener());
		builder.setNegativeButton(R.string.button_cancel, new CustomOnClickListener());

		return builder.create();
	}

	/**
	 * Maps CHANGE_USER_PHOTO and CHANGE_USER_COVER to their message strings; any other id returns
	 * null, so the text view is left empty.
	 */
	private String getMessageById(int messageId) {
		String message = null;

		switch (messageId) {
		case MessageConstants.CHANGE_USER_PHOTO:
			message = getResources().getString(R.string.message_change_user_photo);
			break;
		case MessageConstants.CHANGE_USER_COVER:
			message = getResources().getString(R.string.message_change_user_cover);
			break;
		}

		return message;
	}

	private class CustomOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A button other than positive or negative leaves the answer false.
			boolean isApproved = false;

			if(which == Dialog.BUTTON_POSITIVE) {
				isApproved = true;
			} 
			else if(which == Dialog.BUTTON_NEGATIVE) {
				isApproved = false;
			}

			// The target fragment must implement IChangePhotoAndCover or the cast throws; for any
			// other message id no callback is made.
			switch (messageId) {
			case MessageConstants.CHANGE_USER_PHOTO:
				((IChangePhotoAndCover)getTargetFragment()).onChangeUserPhoto(isApproved);
				break;
			case MessageConstants.CHANGE_USER_COVER:
				((IChangePhotoAndCover)getTargetFragment()).onChangeUserCover(isApproved);
				break;
			}
		}
	}
}
