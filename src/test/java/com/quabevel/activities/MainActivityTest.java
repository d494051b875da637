/*
 * Robolectric tests of MainActivity, reached through MainScreen.open. The first test checks the
 * sliding menu: its header shows the user from preferences, and Back, Home and the Menu key toggle
 * it. Each of the six rows opens its fragment under its title, the header opens the profile, and
 * the second Back closes the activity. The second test signs out and checks the cleanup: the
 * route, preferences, ad files and stored actions are cleared, and the next launch reaches
 * StartActivity.
 */
package com.quabevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quabevel.StandIns;
import com.quabevel.db.DataSource;
import com.quabevel.fragments.CashOutFragment;
import com.quabevel.fragments.FriendsFragment;
import com.quabevel.fragments.NewsFeedFragment;
import com.quabevel.fragments.QuabevelCardFragment;
import com.quabevel.fragments.RatingsFragment;
import com.quabevel.fragments.SettingsFragment;
import com.quabevel.fragments.UserProfileFragment;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.operations.Utility;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * The fragment in content_frame is the screen the menu last opened.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void slideMenuShowsTheUserAndOpensEachScreen() throws Exception {
		// A 24x24 photo file is written under the name saved in preferences, so the header image
		// must come out 24 pixels wide.
		MainScreen.picture(Utility.getOuputProfileImageFile(standIns.app, "me.jpg"), 24, 24);
		standIns.preferences().edit().putString(standIns.string(R.string._SP_FIRST_NAME), "Ann")
				.putString(standIns.string(R.string._SP_LAST_NAME), "Lee")
				.putString(standIns.string(R.string._SP_USER_PHOTO), "me.jpg").commit();

		MainActivity main = MainScreen.open(standIns);
		StandIns.idleFor(300);
		assertTrue(shown(main) instanceof NewsFeedFragment);
		assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.textViewSlidemenuHeaderUserFullname)).getText().toString());
		assertEquals("@ann", ((TextView) main.findViewById(R.id.textViewSlidemenuHeaderUsername)).getText().toString());
		ImageView headerPhoto = (ImageView) main.findViewById(R.id.circularImageViewSlidemenuHeaderUserPhoto);
		assertEquals(24, headerPhoto.getDrawable().getIntrinsicWidth());

		SlidingMenu menu = MainScreen.slidingMenu(main);
		// With the menu closed, the first Back opens the menu instead of finishing.
		main.onBackPressed();
		StandIns.idleFor(300);
		assertTrue(menu.isMenuShowing());
		shadowOf(main).clickMenuItem(android.R.id.home);
		StandIns.idleFor(300);
		assertFalse(menu.isMenuShowing());

		ListView rows = (ListView) main.findViewById(R.id.slideMenuListView);
		// screens and titles are indexed by row - 1; the loop clicks list rows 1 to 6, and row 0
		// is never clicked.
		Class<?>[] screens = { NewsFeedFragment.class, FriendsFragment.class, RatingsFragment.class,
				QuabevelCardFragment.class, CashOutFragment.class, SettingsFragment.class };
		int[] titles = { R.string.title_fragment_newsfeed, R.string.fragment_friend_tab_core,
				R.string.title_fragment_rating_tab_core, R.string.title_fragment_quabevel_card,
				R.string.title_fragment_cashout_tab_core, R.string.title_fragment_settings };
		for (int row = 1; row <= 6; row++) {
			// Each choice closes the menu, so it is opened again at the start of every pass.
			shadowOf(main).clickMenuItem(android.R.id.home);
			StandIns.idleFor(300);
			assertTrue(menu.isMenuShowing());
			assertTrue(shadowOf(rows).performItemClick(row));
			StandIns.idleFor(300);
			assertFalse(menu.isMenuShowing());
			assertEquals(screens[row - 1], shown(main).getClass());
			assertEquals(standIns.string(titles[row - 1]), main.getSupportActionBar().getTitle().toString());
		}

		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		StandIns.idleFor(300);
		assertTrue(menu.isMenuShowing());
		main.findViewById(R.id.linearLayoutSliderMenuHeader).performClick();
		StandIns.idleFor(300);
		assertTrue(shown(main) instanceof UserProfileFragment);
		assertEquals(standIns.string(R.string.title_fragment_user_profile), main.getSupportActionBar().getTitle().toString());
		assertFalse(menu.isMenuShowing());

		// After the profile, one Back leaves the activity running and a second one finishes it.
		main.onBackPressed();
		StandIns.idleFor(300);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void signOutClearsTheUsersDataAndTheNextLaunchOpensTheStartScreen() throws Throwable {
		MainActivity main = MainScreen.open(standIns);
		// An ad content file and a stored action for ad 5 are put in place so their removal at
		// sign-out can be seen.
		File adContent = MainScreen.picture(Utility.getOuputAdsContentFile(standIns.app, 5), 4, 4);
		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		ActionInfoModel action = new ActionInfoModel();
		action.setAdsId(5);
		dataSource.mergeActionInfoModel(action);
		dataSource.closeDataSource();

		shadowOf(main).clickMenuItem(android.R.id.home);
		StandIns.idleFor(300);
		main.findViewById(R.id.textViewSlidemenuFooterMenuSignout).performClick();
		// The route switches to the start screen as soon as the footer is clicked, before the
		// services run.
		assertEquals(standIns.string(R.string._ROOTING_START_ACTIVITY),
				standIns.preferences().getString(standIns.string(R.string._SP_ROOTING_ACTIVITY), null));
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Only after SignoutService has run are the token and username gone, the ad file deleted
		// and the action count 0.
		assertTrue(standIns.runServices().contains("SignoutService"));
		assertNull(standIns.preferences().getString(standIns.string(R.string._SP_TOKEN), null));
		assertNull(standIns.preferences().getString(standIns.string(R.string._SP_USERNAME), null));
		assertFalse(adContent.exists());
		dataSource = DataSource.instanceDataSource(standIns.app);
		assertEquals(0, dataSource.countOfActionInfoModel());
		dataSource.closeDataSource();

		// A fresh launch now follows the saved route to StartActivity.
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		StandIns.next(root, StartActivity.class);
	}
}
