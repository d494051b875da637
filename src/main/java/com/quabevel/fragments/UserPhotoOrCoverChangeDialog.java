/*
 * Builds the dialog for changing the user's photo or cover from a custom layout. It has a custom
 * title view carrying the title text and a cancel button whose null listener only dismisses the
 * dialog.
 */
package com.quabevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brimetix.manadsclient.R;

public class UserPhotoOrCoverChangeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_change_user_photo_or_cover, null);
        builder.setView(dialoglayout);
        builder.setTitle(getResources().getString(R.string.title_change_user_photo_or_cover));
        View dialogTitlelayout = inflater.inflate(R.layout.settings_dialog_informative_title, null);
        TextView title = (TextView) dialogTitlelayout.findViewById(R.id.textViewSettingsFragmentInformativeMessage);
        title.setText(getResources().getString(R.string.title_change_user_photo_or_cover));
        // setCustomTitle replaces the plain title set above, so the title string shows once,
        // inside the informative title layout.
        builder.setCustomTitle(dialogTitlelayout);
        builder.setNegativeButton(getResources().getString(R.string.button_cancel), null);
        return builder.create();
    }

}
