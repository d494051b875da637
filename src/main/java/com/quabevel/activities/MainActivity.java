/*
 * Hosts the app's main screen: a content frame whose fragment is swapped from a left sliding menu
 * built on the SlidingMenu library. onCreate builds the menu first and then picks the starting
 * fragment from the launch intent's request extra. Menu row, header and footer clicks go through
 * switchContent, which replaces the fragment and then closes the menu. The menu header shows the
 * user's name, username and photo read from private shared preferences, refreshed at creation, on
 * a matching activity result and through updateHeader.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quabevel.adapters.MainActivitySlideMenuAdapter;
import com.quabevel.fragments.CashOutFragment;
import com.quabevel.fragments.FriendsFragment;
import com.quabevel.fragments.QuabevelCardFragment;
import com.quabevel.fragments.NewsFeedFragment;
import com.quabevel.fragments.RatingsFragment;
import com.quabevel.fragments.SettingsFragment;
import com.quabevel.fragments.UserProfileFragment;
import com.quabevel.interfaces.ISlidemenuHeaderUpdateListener;
import com.quabevel.operations.Utility;
import com.quabevel.services.SignoutService;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MainActivity extends ActionBarActivity implements
		ISlidemenuHeaderUpdateListener {

	/**
	 * Holds this same instance so the inner listeners and Picasso can reach the activity.
	 */
	private Activity activity;

	/**
	 * Fragment last placed in the content frame, set by onCreate or switchContent.
	 */
	private Fragment menuFragment;
	private SlidingMenu slidingMenu;

	private ListView menuListView;
	private MainActivitySlideMenuAdapter menuAdapter;

	private CircularImageView imageSlidemenuHeaderUserphoto;
	private TextView textViewSlidemenuHeaderUserFullname;
	private TextView textViewSlidemenuHeaderUsername;

	@Override
	protected void onStart() {
		Utility.sendGoogleAnalytics(
				getResources().getString(R.string._SN_MAIN_ACTIVITY), this);
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_main);
		// Above Gingerbread, a permitAll thread policy lets disk or network work on the main
		// thread run without StrictMode penalties.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Lets this window show over a non-secure keyguard instead of behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// Must run before anything below, since it creates slidingMenu and the header views that
		// the key handlers and updateMenuslideHeaderContent use.
		makeMenu();

		Bundle bundle = getIntent().getExtras();

		// Request codes are integers kept as string resources and parsed with Integer.parseInt, so
		// a request of that parsed value for _REQUEST_FROM_ROOT starts the news feed.
		int request = bundle.getInt(getResources().getString(R.string._B_REQUEST));

		if (menuFragment == null) {

			if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT))) {
				menuFragment = new NewsFeedFragment();
			} else if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_MAIN_ACTIVITY_FROM_NOTIFICATION))) {
				menuFragment = new UserProfileFragment();
			}
		}

		// Only on a fresh start; after recreation the fragment manager restores the previous
		// fragment, and replacing it here would discard it.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, menuFragment).commit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only the result code is checked against the parsed resource value; any request code that
		// returns it refreshes the header.
		if (resultCode == Integer.parseInt(getResources().getString(
				R.string._RESPONSE_FROM_USERINFO_TO_MAIN))) {
			updateMenuslideHeaderContent();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The first back press opens the menu; a back press while the menu is showing finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (!slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button, enabled as up in makeMenu, hides the keyboard and then toggles the
		// menu.
		case android.R.id.home:
			Utility.hideSoftKeyboard(activity);
			slidingMenu.toggle();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// The hardware menu key toggles the sliding menu and consumes the event; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	public void updateHeader() {
		updateMenuslideHeaderContent();
	}

	/**
	 * Toggles only while the menu is showing, so calling it closes the menu and never opens it.
	 */
	public void hideMenu() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		}
	}

	private void updateMenuslideHeaderContent() {

		SharedPreferences sharedPreference = getSharedPreferences(
				getResources().getString(R.string._SP_QUABEVEL),
				Activity.MODE_PRIVATE);

		String firstName = sharedPreference.getString(getResources().getString(
				R.string._SP_FIRST_NAME), null);
		String lastName = sharedPreference.getString(getResources().getString(
				R.string._SP_LAST_NAME), null);
		String username = sharedPreference.getString(getResources().getString(
				R.string._SP_USERNAME), null);
		String userProfile = sharedPreference.getString(getResources()
				.getString(R.string._SP_USER_PHOTO), null);

		// The full name is set only when both parts are stored; otherwise the header keeps its
		// current text.
		if (firstName != null && lastName != null) {
			textViewSlidemenuHeaderUserFullname.setText(firstName + " "
					+ lastName);
		}

		if (userProfile != null) {

			File file = Utility.getOuputProfileImageFile(this, userProfile);

			// The photo is loaded only from an existing, non-empty file; otherwise the image view
			// keeps what it already shows.
			if (file.exists() && file.length() > 0) {

				Picasso.with(activity).load(file)
						.into(imageSlidemenuHeaderUserphoto);
			}

		}

		textViewSlidemenuHeaderUsername.setText(String.format(getResources()
				.getString(R.string._PATTERN_USERNAME), username));
	}

	private void makeMenu() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(R.layout.slidemenu);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setBehindOffset(90);
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow_right);
		slidingMenu.setShadowWidth(20);
		slidingMenu.setBehindScrollScale(0.35f);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menuListView = (ListView) findViewById(R.id.slideMenuListView);

		// The custom list selector is applied only above Honeycomb.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			menuListView.setSelector(getResources().getDrawable(
					R.drawable.slidingmenu_list_selector));
		}

		menuListView.setOnItemClickListener(new CustomOnItemClickListener(this));

		LayoutInflater layoutInflater = getLayoutInflater();

		// Inflated with the list as parent to get its layout params but not attached;
		// addHeaderView attaches it below.
		ViewGroup headerView = (ViewGroup) layoutInflater.inflate(
				R.layout.slidemenu_header, menuListView, false);
		headerView.setOnClickListener(new CustomOnClickListener());

		ViewGroup footerView = (ViewGroup) layoutInflater.inflate(
				R.layout.slidemenu_footer, menuListView, false);
		LinearLayout textViewSlidemenuFooterMenuSignout = (LinearLayout) footerView
				.findViewById(R.id.textViewSlidemenuFooterMenuSignout);
		footerView.setOnClickListener(new CustomOnClickListener());

		imageSlidemenuHeaderUserphoto = (CircularImageView) headerView
				.findViewById(R.id.circularImageViewSlidemenuHeaderUserPhoto);
		textViewSlidemenuHeaderUserFullname = (TextView) headerView
				.findViewById(R.id.textViewSlidemenuHeaderUserFullname);
		textViewSlidemenuHeaderUsername = (TextView) headerView
				.findViewById(R.id.textViewSlidemenuHeaderUsername);

		// Header and footer are added as non-selectable views before setAdapter. The header takes
		// list position 0, so menu rows start at position 1, which the item listener's cases rely
		// on.
		menuListView.addHeaderView(headerView, null, false);
		menuListView.addFooterView(footerView, null, false);

		// The header views were found just above, so they can be filled now.
		updateMenuslideHeaderContent();

		menuAdapter = new MainActivitySlideMenuAdapter(this);

		menuListView.setAdapter(menuAdapter);

		// The sign-out row gets its own listener; the footer listener above receives the footer's
		// id, which matches neither case in onClick and does nothing.
		textViewSlidemenuFooterMenuSignout.setOnClickListener(new CustomOnClickListener());

		// Hides the soft keyboard whenever the menu finishes opening.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				Utility.hideSoftKeyboard(activity);
			}
		});
	}

	/**
	 * Records the fragment, commits the replacement, then posts showContent 50 ms later on the
	 * main looper to slide the menu closed.
	 */
	private void switchContent(final Fragment fragment) {
		menuFragment = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				slidingMenu.showContent();
			}
		}, 50);
	}

	/**
	 * Dispatches on the clicked view's id; ids other than the header and sign-out row are ignored.
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.linearLayoutSliderMenuHeader:
				Fragment fragment = new UserProfileFragment();

				getSupportActionBar().setTitle(
						getResources().getString(
								R.string.title_fragment_user_profile));

				switchContent(fragment);
				break;

			case R.id.textViewSlidemenuFooterMenuSignout:

				// Sign-out order: store the routing value, start the sign-out service, open
				// StartActivity, then finish this activity.
				SharedPreferences sharedPreference = activity
						.getSharedPreferences(
								getResources().getString(R.string._SP_QUABEVEL),
								Activity.MODE_PRIVATE);

				// commit writes the preference synchronously, so it is stored before StartActivity
				// is launched.
				sharedPreference
						.edit()
						.putString(
								getResources().getString(
										R.string._SP_ROOTING_ACTIVITY),
								getResources().getString(
										R.string._ROOTING_START_ACTIVITY))
						.commit();

				intent = new Intent(activity, SignoutService.class);
				activity.startService(intent);

				intent = new Intent(activity, StartActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
		}

	}

	/**
	 * Maps menu rows to fragments and action bar titles; position 0 is the header, so rows are
	 * numbered from 1, and any position outside 1 to 6 falls back to the news feed.
	 */
	private class CustomOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Shadows the outer activity field with the instance passed in, which is the same
		 * activity.
		 */
		private ActionBarActivity activity;

		public CustomOnItemClickListener(ActionBarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Fragment fragment;

			switch (position) {
			case 1:

				activity.getSupportActionBar().setTitle(
						getResources().getString(
								R.string.title_fragment_newsfeed));

				fragment = new NewsFeedFragment();
				break;
			case 2:

				activity.getSupportActionBar().setTitle(
						getResources().getString(
								R.string.fragment_friend_tab_core));

				fragment = new FriendsFragment();
				break;
			case 3:

				activity.getSupportActionBar().setTitle(
						getResources().getString(
								R.string.title_fragment_rating_tab_core));

				fragment = new RatingsFragment();

				break;
			case 4:

				activity.getSupportActionBar().setTitle(
						getResources().getString(
								R.string.title_fragment_quabevel_card));

				fragment = new QuabevelCardFragment();

				break;
			case 5:

				activity.getSupportActionBar().setTitle(
						getResources().getString(
								R.string.title_fragment_cashout_tab_core));

				fragment = new CashOutFragment();

				break;
			case 6:

				activity.getSupportActionBar().setTitle(
						getResources().getString(
								R.string.title_fragment_settings));

				fragment = new SettingsFragment();
				break;
			default:

				activity.getSupportActionBar().setTitle(
						getResources().getString(
								R.string.title_fragment_newsfeed));

				fragment = new NewsFeedFragment();
				break;
			}

			if (fragment != null) {
				switchContent(fragment);
			}

			// Closes the menu at once if it is still showing; the showContent posted by
			// switchContent runs afterwards.
			hideMenu();
		}

	}

}
