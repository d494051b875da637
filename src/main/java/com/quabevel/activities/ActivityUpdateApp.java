/*
 * Shows a screen whose single button opens this app's own store listing, so the user can install
 * an update. The action bar shows only the custom layout, with no home or logo.
 */
package com.quabevel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class ActivityUpdateApp extends ActionBarActivity {
	Button buttonUpdate;

	@Override
	protected void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_ACTIVITY_UPDATE), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_app);

		ActionBar actionBar = getSupportActionBar();
		// Setting DISPLAY_SHOW_CUSTOM alone replaces the earlier flags, so only the custom view is
		// shown.
		actionBar.setCustomView(R.layout.actionbar_layout);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		buttonUpdate = (Button)findViewById(R.id.buttonActivityUpdateAction);
		buttonUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market URI is built from the running package name, so it always points to
				// the listing for the installed package.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getApplication().getPackageName()));
				startActivity(goToMarket);
			}
		});
	}

}
