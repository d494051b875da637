/*
 * Drives the two ranking tabs of the ratings screen, points and invites, against users seeded on
 * the StandIns server. Each tab pages by ten, shows the user's own line above its list, reloads
 * from its own menu item and opens a profile when a row is tapped. The other tests check that a
 * failed load shows a single message, and that tab menu items stay harmless once their screen has
 * been left.
 */
package com.quabevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.StandIns;
import com.quabevel.activities.FriendsUserProfileActivity;
import com.quabevel.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RatingsFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	private MainActivity main;

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Eleven users before the user, two of them invited by the user. */
	private void elevenOthers() {
		// The eleven users are added before the login, so the logged-in user comes twelfth.
		// Inviting user3 and user4 puts that user at the top of the invites ranking.
		for (int i = 1; i <= 11; i++) {
			standIns.server.addUser("994", "5200000" + (10 + i), "user" + i, "x");
		}
		standIns.logIn("anna", "501112233");
		standIns.server.setInviter("user3", "anna");
		standIns.server.setInviter("user4", "anna");
	}

	@Test
	public void pointsAndInvitesRankingsWithTheUsersOwnLineNextPageAndReload() {
		elevenOthers();
		main = SlideMenu.openMain(SlideMenu.RATINGS);
		PullToRefreshListView points = (PullToRefreshListView) main.findViewById(R.id.listViewRatingsFragmentPointsTab);
		ListAdapter pointRows = SlideMenu.rows(points);
		StandIns.waitFor(() -> pointRows.getCount() == 10);
		assertTrue(SlideMenu.row(pointRows, 0).contains("@user1"));
		// With no points, the user's own line reads #12 of twelve with 0 points.
		assertEquals("@anna", text(R.id.textViewFragmentRatingsTabPointsTopUserName));
		assertEquals("#12", text(R.id.textViewFragmentRatingsTabPointsTopPointsID));
		assertEquals("0", text(R.id.textViewFragmentRatingsTabPointsTopPoints));

		StandIns.pullUp(points);
		// The pull-up loads the remaining two of twelve, and the reload drops back to ten.
		StandIns.waitFor(() -> pointRows.getCount() == 12);
		shadowOf(main).clickMenuItem(R.id.menu_fragment_ratings_tab_points_refresh);
		StandIns.waitFor(() -> pointRows.getCount() == 10);
		points.getRefreshableView().performItemClick(null, 2, 2);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendsUserProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The extra carries the clicked user's id; position 2 is expected to give 2.
		assertEquals(2, profile.getIntExtra(standIns.string(R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID), 0));

		main.getSupportActionBar().getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView invites = (PullToRefreshListView) main.findViewById(R.id.listViewFragmentInvitesTabInvitesList);
		ListAdapter inviteRows = SlideMenu.rows(invites);
		StandIns.waitFor(() -> inviteRows.getCount() == 10);
		assertTrue(SlideMenu.row(inviteRows, 0).contains("@anna"));
		assertEquals("#1", text(R.id.textViewFragmentRatingsTabInvitesTopRatingNumber));
		// Two invites, shown with two decimals, rank the user first.
		assertEquals("2.00", text(R.id.textViewFragmentRatingsTabInvitesTopInvitedCount));

		StandIns.pullUp(invites);
		StandIns.waitFor(() -> inviteRows.getCount() == 12);
		shadowOf(main).clickMenuItem(R.id.menu_fragment_ratings_tab_invites_refresh);
		StandIns.waitFor(() -> inviteRows.getCount() == 10);
	}

	@Test
	public void aFailedLoadShowsOneMessageAndAReloadBringsTheListBack() throws InterruptedException {
		elevenOthers();
		// An unusable token makes the load fail. The sleep and idle give any further message time
		// to appear, so the count of exactly one means something.
		standIns.preferences().edit().putString(standIns.string(R.string._SP_TOKEN), "expired").commit();
		main = SlideMenu.openMain(SlideMenu.RATINGS);
		StandIns.waitFor(() -> SlideMenu.messages(main) > 0);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, SlideMenu.messages(main));

		// Logging in again gives a working token, but with no network the invites tab must show
		// its tap-to-refresh text instead of a list.
		standIns.logIn("anna2", "501112234");
		ConnectivityManager connectivity = (ConnectivityManager) standIns.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.getSupportActionBar().getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		View tapToRefresh = main.findViewById(R.id.textViewFragmentRatingsTabInvitesTapToRefresh);
		StandIns.waitFor(tapToRefresh::isShown);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back, the menu reload must bring the list back and hide the text.
		shadowOf(main).clickMenuItem(R.id.menu_fragment_ratings_tab_invites_refresh);
		PullToRefreshListView invites = (PullToRefreshListView) main.findViewById(R.id.listViewFragmentInvitesTabInvitesList);
		StandIns.waitFor(() -> SlideMenu.rows(invites).getCount() == 10);
		assertTrue(invites.isShown());
		assertEquals(View.GONE, tapToRefresh.getVisibility());
	}

	@Test
	public void tabsLeaveWithTheirScreenAndTheirRefreshItemsWithThem() {
		standIns.logIn("anna", "501112233");
		ActivityController<MainActivity> screen = SlideMenu.mainScreen();
		main = screen.get();
		SlideMenu.open(main, SlideMenu.RATINGS);
		StandIns.waitFor(() -> text(R.id.textViewFragmentRatingsTabPointsTopPointsID).equals("#1"));
		SlideMenu.open(main, SlideMenu.CASH_OUT);
		StandIns.waitFor(() -> main.findViewById(R.id.listViewCashOutFragmentMoneyTabListNoData).isShown());
		SlideMenu.open(main, SlideMenu.SETTINGS);
		// Ratings and cash-out menu items are clicked while settings shows. The test passes as
		// long as nothing throws.
		shadowOf(main).clickMenuItem(R.id.menu_fragment_ratings_tab_points_refresh);
		shadowOf(main).clickMenuItem(R.id.fragment_cashout_tab_money_refresh);

		SlideMenu.open(main, SlideMenu.FRIENDS);
		// Finishing the activity and driving the controller through pause, stop and destroy checks
		// teardown after several screens.
		main.finish();
		screen.pause().stop().destroy();
	}
}
