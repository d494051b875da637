/*
 * Shows a loading layout in an untitled alert that cannot be cancelled by touch, and removes
 * itself if the framework restores it after a recreation. Instead of the default back handling, a
 * key listener takes most key events: it cancels and dismisses the dialog and finishes the host
 * activity, so backing out of a load leaves the whole screen.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class LoadingDialog extends DialogFragment {

	private AlertDialog.Builder builder;
	private Activity activity;

	public LoadingDialog() {
		super();
	}

	public LoadingDialog(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One restored after a recreation (a rotation) belongs to no task, so nothing else dismisses it.
		if (savedInstanceState != null)
			dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, getTheme());
		View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
		builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialoglayout);
		builder.setCancelable(false);
		// DialogFragment applies its own cancelable flag to the dialog it shows, so it is set as
		// well as the builder's.
		setCancelable(false);
		builder.setOnKeyListener(new DialogOnKeyListener());
		return builder.create();
	}

	class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = true;
			// Returns false, passing the event on, only when the key is not back, the action is
			// not up and the event is cancelled. Every other key event, for example a back press,
			// closes the dialog and finishes the activity.
			if ((keyCode != KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_UP) && event.isCanceled()) {
				result = false;
			} else {
				dialog.cancel();
				LoadingDialog.this.dismiss();
				getActivity().finish();
			}
			return result;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_LOADING_DIALOG), getActivity());
	}

}
