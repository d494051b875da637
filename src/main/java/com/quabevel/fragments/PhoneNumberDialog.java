/*
 * Builds an alert dialog with a phone number field under a custom title view. When OK is pressed,
 * the entered text goes to the hosting activity through IPhoneNumberListener, so the host activity
 * must implement that interface or the cast fails at click time.
 */
package com.quabevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.interfaces.IPhoneNumberListener;
import com.brimetix.manadsclient.R;

public class PhoneNumberDialog extends DialogFragment
{
   private EditText editTextPhoneNumber;
   
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      
      LayoutInflater inflater = getActivity().getLayoutInflater();
      
      // It is inflated without a parent because the AlertDialog sets the view as its content
      // through setView.
      View dialoglayout = inflater.inflate(R.layout.dialog_phone_number, null);
      
      // Kept as a field so that the OK handler reads the text as it is when the button is pressed.
      editTextPhoneNumber = (EditText) dialoglayout.findViewById(R.id.editTextPhoneNumber);
      
      builder.setView(dialoglayout);
      
      View customTitleView = inflater.inflate(R.layout.dialog_informative_title, null);
      TextView textViewInformativeMessage = (TextView) customTitleView.findViewById(R.id.textViewInformativeMessage);
      textViewInformativeMessage.setText(R.string.title_dialog_phone_number);
      builder.setCustomTitle(customTitleView);
      
      builder.setPositiveButton(R.string.button_ok_upper_case, new DialogInterface.OnClickListener()
      {
         
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            IPhoneNumberListener iPhoneNumberListener = (IPhoneNumberListener) getActivity();
            // The text is passed as typed, possibly empty; nothing checks its format here.
            iPhoneNumberListener.setPhoneNumber(editTextPhoneNumber.getText().toString());
            
         }
      });
      
      return builder.create();
   }
   
}
