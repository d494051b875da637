/*
 * Drives the friends screen of the main activity under Robolectric, against users and inviters
 * seeded on the server held by the StandIns rule before logging in and opening the screen through
 * SlideMenu. The first two tests cover the friends tab: paging by pull-up, menu reload, opening a
 * profile and reuse of row views. The third registers the Contacts provider before the screen
 * opens, so the contacts tab reads from it, then checks the invite button's text and the SMS
 * intent it starts. Loads finish off the main thread, so every check on rows waits through
 * StandIns.waitFor.
 */
package com.quabevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.StandIns;
import com.quabevel.activities.FriendsUserProfileActivity;
import com.quabevel.activities.MainActivity;
import com.quabevel.activities.MainScreen;
import com.quabevel.models.FriendsModel;
import com.quabevel.operations.AppInstance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void friendsFromTheServerWithNextPageReloadAndProfile() {
		standIns.logIn("anna", "501112233");
		// Eleven friends, each invited by the logged-in user, so the list needs two pages of ten.
		// Friend i gets 5100000 followed by 10 + i, so friend1 shows as +994510000011.
		for (int i = 1; i <= 11; i++) {
			standIns.server.addUser("994", "5100000" + (10 + i), "friend" + i, "x");
			standIns.server.setInviter("friend" + i, "anna");
		}
		MainActivity main = SlideMenu.openMain(SlideMenu.FRIENDS);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listViewFriendsFragmentFriendsTabList);
		ListAdapter rows = SlideMenu.rows(list);
		StandIns.waitFor(() -> rows.getCount() == 10);
		assertTrue(SlideMenu.row(rows, 0).contains("@friend1\n+994510000011"));

		StandIns.pullUp(list);
		// The pull-up fetches the eleventh row, and the menu reload then drops back to a single
		// page of ten.
		StandIns.waitFor(() -> rows.getCount() == 11);
		assertTrue(SlideMenu.row(rows, 10).contains("@friend11"));

		shadowOf(main).clickMenuItem(R.id.fragment_quabevel_friends_refresh);
		StandIns.waitFor(() -> rows.getCount() == 10);

		// The started intent must carry the clicked friend's id; the test expects 3 for list
		// position 2.
		list.getRefreshableView().performItemClick(null, 2, 2);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendsUserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(3, profile.getIntExtra(standIns.string(R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID), 0));
	}

	@Test
	public void aRecycledRowShowsNothingOfTheFriendBefore() {
		standIns.logIn("anna", "501112233");
		standIns.server.addUser("994", "510000011", "friend1", "x");
		standIns.server.setInviter("friend1", "anna");
		MainActivity main = SlideMenu.openMain(SlideMenu.FRIENDS);
		ListAdapter rows = SlideMenu.rows((PullToRefreshListView) main.findViewById(R.id.listViewFriendsFragmentFriendsTabList));
		StandIns.waitFor(() -> rows.getCount() == 1);
		// An empty model added to the app-wide friend list gives the adapter a second position
		// with nothing set. Passing friend1's view as the convertView for it must leave every text
		// blank, so the adapter has to clear each field.
		AppInstance.getInstance().getFriendModels().add(new FriendsModel());
		FrameLayout parent = new FrameLayout(main);
		View row = rows.getView(0, null, parent);
		assertEquals("", MainScreen.texts(rows.getView(1, row, parent)).trim());
	}

	/** The phone's contacts: three people with a number, one without. */
	public static class Contacts extends StandIns.Provider {
		/**
		 * Each entry is id, display name and number. A null number marks a contact without a
		 * phone, so only three of the four reach the list.
		 */
		static final String[][] PEOPLE = { { "1", "Ali", "+994501111111" }, { "2", "Leyla", "+994502222222" },
				{ "3", "Murad", "+994503333333" }, { "4", "Office", null } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A query on the contacts URI lists everyone, with HAS_PHONE_NUMBER "1" or "0". Any
			// other URI is answered as a phone query for the single contact id expected in
			// args[0].
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (String[] p : PEOPLE) {
					cursor.addRow(new Object[] { p[0], p[1], p[2] == null ? "0" : "1" });
				}
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI });
			for (String[] p : PEOPLE) {
				if (p[0].equals(args[0]) && p[2] != null) {
					cursor.addRow(new Object[] { p[0], p[2], null });
				}
			}
			return cursor;
		}
	}

	@Test
	public void contactsAreChosenAndInvitedBySms() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		standIns.logIn("anna", "501112233");
		MainActivity main = SlideMenu.openMain(SlideMenu.FRIENDS);
		// Tab 1 is contacts. Idling the main looper runs the posted tab change before the list is
		// looked up.
		main.getSupportActionBar().getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.ListViewFragmentFriendsTabContactsList);
		StandIns.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(SlideMenu.row(list.getAdapter(), 1).contains("Leyla\n+994502222222"));
		Button invite = (Button) main.findViewById(R.id.buttonContactListInviteFriends);
		CheckBox all = (CheckBox) main.findViewById(R.id.checkbox_fragment_friends_contact_tab_check_all);

		// Traced: tapping Ali selects one and shows the single-invite text. Adding Murad gives
		// "Invite 2 friends". Check-all selects all three, and tapping Ali again leaves Leyla and
		// Murad, two once more.
		list.performItemClick(null, 0, 0);
		assertEquals(standIns.string(R.string.text_view_invite_a_friend), invite.getText().toString());
		list.performItemClick(null, 2, 2);
		assertEquals("Invite 2 friends", invite.getText().toString());
		all.performClick();
		assertEquals("Invite All Friends", invite.getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals("Invite 2 friends", invite.getText().toString());

		invite.performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Only the two still selected are addressed, each number followed by ";". The data comes
		// URI-encoded, hence Uri.decode.
		assertEquals("smsto:+994502222222;+994503333333;", Uri.decode(sms.getData().toString()));
		assertEquals(standIns.string(R.string.share_app_with_others_text), sms.getStringExtra("sms_body"));
	}
}
