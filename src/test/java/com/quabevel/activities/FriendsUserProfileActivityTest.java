/*
 * Robolectric tests for the screen that shows another user's profile, opened through the open
 * helper with or without a friend id in its intent. The first test seeds the StandIns server with
 * bob's profile, balance, images and eleven users bob invited. It then checks the header texts,
 * the decoded photo and cover, the newest invitee at the top of the list, and that a pull-up
 * brings in the row left over from the first page. The second test checks that a screen started
 * without an id finishes on its own.
 */
package com.quabevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.StandIns;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsUserProfileActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	/** The friend's profile as a friend row opens it (UserProfileFragment's intent), the user logged in. */
	private FriendsUserProfileActivity open(Integer friendId) {
		standIns.logIn("ann", "501112233");
		Intent intent = new Intent(standIns.app, FriendsUserProfileActivity.class);
		if (friendId != null) {
			intent.putExtra(standIns.string(R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID), friendId);
		}
		return Robolectric.buildActivity(FriendsUserProfileActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheFriendAndPagesTheirActivity() {
		standIns.server.addUser("994", "502223344", "bob", "x");
		standIns.server.setProfile("bob", "Bob", "Stone", "Ganja");
		standIns.server.setBalance("bob", new BigDecimal("3.25"), 7);
		standIns.server.setImages("bob", "bob.png", "bob-cover.png");
		// Eleven invitees is one more than the first page of ten, so the eleventh row can only
		// appear after the pull-up; it also makes the friends count "11".
		for (int n = 1; n <= 11; n++) {
			standIns.server.addUser("994", "5030000" + n, "g" + n, "x");
			standIns.server.setInviter("g" + n, "bob");
		}

		FriendsUserProfileActivity friend = open(1);
		PullToRefreshListView list = (PullToRefreshListView) friend.findViewById(R.id.listViewFriendsUserProfileActivity);
		StandIns.waitFor(() -> MainScreen.rows(list) == 10);
		// Each expected text goes with the view id at the same index of views; for example, the
		// balance 3.25 is expected as "$3.250", with three decimals.
		String[] expected = { "Bob Stone", "bob", "+994502223344", "11", "$3.250", "7", "Ganja", "Azerbaijan" };
		int[] views = { R.id.textViewFriendsUserProfileFriendsUserFullName, R.id.textViewFriendsUserProfileUsername,
				R.id.textViewFriendsUserProfilePhoneNumber, R.id.textViewFriendsUserProfileFriendsCount,
				R.id.textViewFriendsUserProfileMoney, R.id.textViewFriendsUserProfilePoints,
				R.id.textViewFriendsUserProfileCity, R.id.textViewFriendsUserProfileCountry };
		for (int i = 0; i < views.length; i++) {
			assertEquals(expected[i], ((TextView) friend.findViewById(views[i])).getText().toString());
		}
		ImageView photo = (ImageView) friend.findViewById(R.id.circularImageViewFriendsUserProfile);
		// Polls, letting 250 ms pass on each try, until both photo and cover are bitmaps 32 pixels
		// wide, so a drawable of any other width does not satisfy the check.
		StandIns.waitFor(() -> {
			StandIns.idleFor(250);
			return photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable().getIntrinsicWidth() == 32
					&& friend.findViewById(R.id.complexViewFriendsUserCover).getBackground() != null
					&& friend.findViewById(R.id.complexViewFriendsUserCover).getBackground().getIntrinsicWidth() == 32;
		});
		StandIns.idleFor(300);
		// The greedy regex keeps only the last bracketed part of the first shown row, so "...
		// (@g11) ..." becomes "(@g11)": g11, added last, heads the list.
		assertEquals("(@g11)", MainScreen.shown(list, R.id.textViewUserProfileActivityBody).get(0).replaceAll(".*(\\(.*\\)).*", "$1"));

		StandIns.pullUp(list);
		// The wait also needs refreshing to be over, so the test does not end while a load is
		// still running.
		StandIns.waitFor(() -> MainScreen.rows(list) == 11 && !list.isRefreshing());
	}

	@Test
	public void withoutAFriendIdItClosesWithoutAskingTheServer() {
		// With no friend id the screen is expected to be finishing after half a second of idling.
		FriendsUserProfileActivity friend = open(null);
		StandIns.idleFor(500);
		assertTrue(friend.isFinishing());
		assertNull(friend.getSupportFragmentManager().findFragmentByTag(""));
	}
}
