/*
 * Collects a country code and a phone number and forwards them to a listener fragment.
 * onCreateDialog builds the dialog, wires the spinner and the OK button, prefills the number given
 * to the constructor and copies the code and name resource arrays into lists. Picking a spinner
 * row writes "+" plus that row's code into the code field. On OK, the code field without its first
 * character and the trimmed number go to
 * IChangePhonenumberListener.startChangePhonenumberAsyncTask. An empty number instead opens an
 * InformativeDialog with the phone-number retry code.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.interfaces.IChangePhonenumberListener;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class ChangePhoneNumberDialog extends DialogFragment
{
	/**
	 * Number shown in the field when the dialog opens; null leaves the field empty.
	 */
	private String phoneNumber;

	private EditText editTextPhoneNumber;
	private EditText editTextCountryCode;

	/**
	 * Filled in step with countryCodes, so index i in both lists comes from the same position in
	 * the two resource arrays.
	 */
	private ArrayList<String> countryNames;
	private ArrayList<String> countryCodes;

	private Spinner spinnerCountryCodes;
	
	/**
	 * Placeholder until the constructor or the target fragment supplies the fragment that receives
	 * the result.
	 */
	Fragment fragment = new Fragment();

	public ChangePhoneNumberDialog()
	{
	}

	public ChangePhoneNumberDialog(String userPhoneNumber, Fragment fragment)
	{
		this.phoneNumber = userPhoneNumber;
		this.fragment = fragment;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_CHANGE_PHONE_NUMBER_DIALOG), getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The target fragment survives recreation, unlike the constructor argument, so it wins
		// when set.
		if (getTargetFragment() != null)
			fragment = getTargetFragment();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_change_phone_number, null);

		View dialogTitlelayout = inflater.inflate(R.layout.settings_dialog_informative_title, null);
		TextView title = (TextView) dialogTitlelayout.findViewById(R.id.textViewSettingsFragmentInformativeMessage);
		builder.setView(dialoglayout);
		builder.setCustomTitle(dialogTitlelayout);
		title.setText(getResources().getString(R.string.title_change_phone_number));

		builder.setPositiveButton(getResources().getString(R.string.button_ok_upper_case), new CustomOnClickListener());
		builder.setNegativeButton(getResources().getString(R.string.button_cancel), null);

		spinnerCountryCodes = (Spinner) dialoglayout.findViewById(R.id.spinnerCountryCodes);
		spinnerCountryCodes.setOnItemSelectedListener(new CustomOnItemSelected());

		editTextCountryCode = (EditText) dialoglayout.findViewById(R.id.editTextCountryCode);
		editTextPhoneNumber = (EditText) dialoglayout.findViewById(R.id.editTextPhoneNumber);
		
		// The number is only prefilled when the constructor supplied one; the empty constructor
		// leaves the field blank.
		if (phoneNumber != null)
			editTextPhoneNumber.setText(phoneNumber);

		String[] arrayCountryCodes = getResources().getStringArray(R.array.array_country_codes);
		String[] arrayCountryNames = getResources().getStringArray(R.array.array_country_names);

		countryCodes = new ArrayList<String>();
		countryNames = new ArrayList<String>();

		// The loop runs over the code array's length, so the names array needs at least as many
		// entries or this throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < arrayCountryCodes.length; i++)
		{
			countryCodes.add(arrayCountryCodes[i]);
			countryNames.add(arrayCountryNames[i]);
		}

		return builder.create();
	}

	private class CustomOnItemSelected implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id)
		{
			// The spinner position indexes countryCodes directly, so the spinner rows must follow
			// the order of array_country_codes. Example: position 2 holding code "44" sets the
			// field to "+44".
			editTextCountryCode.setText("+" + countryCodes.get(position));
		}

		/**
		 * The code field keeps whatever code was last written.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> adapterview)
		{

		}
	}

	private class CustomOnClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Only the number is checked for blanks; the country code field is filled from the
			// spinner.
			if (editTextPhoneNumber.getText().toString().trim().length() == 0)
			{
				// empty phone number field
				InformativeDialog informativeDialog = new InformativeDialog(MessageConstants.EMPTY_PHONE_NUMBER, BusinessConstants.SETTINGS_DIALOG_PHONE_NUMBER_RETRY, fragment);
				informativeDialog.show(getFragmentManager(), "");
			}
			else
			{
				// drop the leading "+"
				String countryCode = editTextCountryCode.getText().toString().trim();
				// The first character is always dropped, so "+44" becomes "44". The field must
				// still start with the "+" that the spinner added.
				countryCode = countryCode.substring(1);
				String num = editTextPhoneNumber.getText().toString().trim();
				// Whichever fragment was stored, whether passed in or set as target, must
				// implement IChangePhonenumberListener.
				IChangePhonenumberListener callback = (IChangePhonenumberListener)fragment;
				callback.startChangePhonenumberAsyncTask(countryCode, num);
			}
		}
	}
}
