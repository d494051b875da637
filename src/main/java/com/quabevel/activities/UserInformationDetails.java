package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.brimetix.manadsclient.R;

/**
 * The personal-information screen. Its OK button ends the sign-up path (from root, log-in or
 * activation): the route becomes the main screen, which opens as from the root. Opened from the
 * settings it only goes back, reporting _RESPONSE_FROM_USERINFO_TO_MAIN.
 */
public class UserInformationDetails extends ActionBarActivity {

	private Activity activity;
	private int request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_information_details);
		activity = this;

		Bundle bundle = getIntent().getExtras();
		request = bundle.getInt(getResources().getString(R.string._B_REQUEST));

		Button buttonOk = (Button) findViewById(R.id.buttonUserInformationDetailsOk);
		buttonOk.setOnClickListener(new CustomOnClickListener());
	}

	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (request == Integer.parseInt(getResources().getString(
					R.string._REQUEST_TO_USER_INFO_FROM_SETTINGS))) {
				setResult(Integer.parseInt(getResources().getString(
						R.string._RESPONSE_FROM_USERINFO_TO_MAIN)));
				activity.finish();
			} else {
				getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE).edit().putString(
						getResources().getString(R.string._SP_ROOTING_ACTIVITY),
						getResources().getString(R.string._ROOTING_MAIN_ACTIVITY)).commit();

				Intent intent = new Intent(activity, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(getResources().getString(R.string._B_REQUEST),
						Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT)));
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

}
