/*
 * Lets the user pick the app's language, stores its ISO code in shared preferences and restarts
 * RootActivity. The dialog opens on the stored code, or "en" when none is stored. The spinner's
 * positions are used as indexes into array_country_iso both when it opens and on OK, so the
 * spinner's entries must follow that array's order.
 */
package com.quabevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.activities.RootActivity;
import com.brimetix.manadsclient.R;

public class ChangeLanguageDialog extends DialogFragment{
	Spinner languageSpinner; 
	SharedPreferences sharedPreferences;
	String language;
	String[] languageISO;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_change_language, null);
		languageSpinner = (Spinner)dialoglayout.findViewById(R.id.spinnerLanguages);
		View dialogTitlelayout = inflater.inflate
				(R.layout.settings_dialog_informative_title, null);
		TextView title = (TextView)dialogTitlelayout.findViewById(R.id.textViewSettingsFragmentInformativeMessage);
		sharedPreferences = getActivity().getSharedPreferences(getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		language = sharedPreferences.getString(getString(R.string._SP_LANGUAGE), "en");
		languageISO=getResources().getStringArray(R.array.array_country_iso);
		// The stored code's index in the ISO array selects the spinner row; indexOf returns -1
		// when the code is not in the array.
		languageSpinner.setSelection(indexOf(languageISO, language));
		builder.setView(dialoglayout);
		builder.setCustomTitle(dialogTitlelayout);
		title.setText(getResources().getString(R.string.title_change_language));
		builder.setPositiveButton
				(getResources().getString(R.string.button_ok_upper_case), new CustomOnClickListener());
		// A null listener means Cancel only closes the dialog and saves nothing.
		builder.setNegativeButton(getResources().getString(R.string.button_cancel), null);
		return builder.create();
	}
	/**
	 * Linear search with equals, so matching is case-sensitive; it returns the first match, or -1
	 * when there is none.
	 */
	private int indexOf(String[] array , String word){
		for (int i=0 ; i<array.length ; i++)
			if(array[i].equals(word))
				return i;
		return -1;
	}
	class CustomOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(getString(R.string._SP_LANGUAGE), languageISO[languageSpinner.getSelectedItemPosition()]);
			// commit writes synchronously, so the new code is saved before the restart below.
			editor.commit();
			Intent restartIntent = new Intent(getActivity(), RootActivity.class);
			// NEW_TASK together with CLEAR_TASK ends the current task's activities, so
			// RootActivity starts alone in a fresh task.
			restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(restartIntent);
		}
	}
}
