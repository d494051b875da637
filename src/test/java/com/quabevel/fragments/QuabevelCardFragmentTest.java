/*
 * Drives the card screen, opened from slide-menu position 4. The screen must first show the values
 * saved in shared preferences, then replace and store the ones the server returns, and take its
 * loading dialog away when it is left or rebuilt. Preferences are written before the menu tap, so
 * the screen reads them when it opens.
 */
package com.quabevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.activities.MainActivity;
import com.quabevel.activities.MainScreen;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuabevelCardFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	private MainActivity main;

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String stored(int key) {
		// Returns null when the key is absent.
		return standIns.preferences().getString(standIns.string(key), null);
	}

	@Test
	public void cardShowsTheSavedThenTheServersValuesAndReloads() {
		main = MainScreen.open(standIns);
		// Saved values go in as raw text and the screen formats them: balance "2.5" shows as
		// "$2.50", points "1200" as "1,200".
		standIns.preferences().edit().putString(standIns.string(R.string._SP_CARD_NUMBER), "4169 0000")
				.putString(standIns.string(R.string._SP_BALANCE), "2.5")
				.putString(standIns.string(R.string._SP_POINTS), "1200").commit();
		standIns.server.setBalance("ann", new BigDecimal("12.5"), 40);

		// Home opens the slide menu, and the idle lets it settle before its list is tapped.
		shadowOf(main).clickMenuItem(android.R.id.home);
		StandIns.idleFor(300);
		shadowOf((ListView) main.findViewById(R.id.slideMenuListView)).performItemClick(4);
		// Runs the fragment transaction at once so the card's views exist for the asserts.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("4169 0000", text(R.id.textViewFragmentQuabevelCardNumberValue));
		assertEquals("$2.50", text(R.id.textViewCardFragmentMoneyBalance));
		assertEquals("1,200", text(R.id.textViewCardFragmentCardPointBalance));

		// The server's 12.5 and 40 replace the saved values. Afterwards preferences hold balance
		// and points as raw text, but the card number and call total as their shown, formatted
		// text.
		StandIns.waitFor(() -> text(R.id.textViewCardFragmentCardPointBalance).equals("40"));
		assertEquals("$12.50", text(R.id.textViewCardFragmentMoneyBalance));
		assertEquals("$0.00", text(R.id.textViewCardFragmentCalladsTotalMoney));
		assertEquals("4,169,000,000,000,001.00", text(R.id.textViewFragmentQuabevelCardNumberValue));
		assertEquals("12.5", stored(R.string._SP_BALANCE));
		assertEquals("40", stored(R.string._SP_POINTS));
		assertEquals("4,169,000,000,000,001.00", stored(R.string._SP_CARD_NUMBER));
		assertEquals("$0.00", stored(R.string._SP_CARD_CALL_TOTAL_MONEY));

		standIns.server.setBalance("ann", new BigDecimal("20"), 55);
		// The menu reload fetches again, so 20 and 55 show and the balance is stored as "20".
		shadowOf(main).clickMenuItem(R.id.fragment_quabevel_card_refresh);
		StandIns.waitFor(() -> text(R.id.textViewCardFragmentCardPointBalance).equals("55"));
		assertEquals("$20.00", text(R.id.textViewCardFragmentMoneyBalance));
		assertEquals("20", stored(R.string._SP_BALANCE));
	}

	@Test
	public void leavingTheCardWhileItLoadsTakesItsLoadingDialogAway() {
		main = MainScreen.open(standIns);
		shadowOf((ListView) main.findViewById(R.id.slideMenuListView)).performItemClick(4);
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Switching to settings while the load runs must dismiss the loading dialog.
		shadowOf((ListView) main.findViewById(R.id.slideMenuListView)).performItemClick(SlideMenu.SETTINGS);
		main.getSupportFragmentManager().executePendingTransactions();
		StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRotationWhileTheCardLoadsLeavesNoLoadingDialogOnceTheNewLoadEnds() {
		standIns.logIn("ann", "501112233");
		standIns.server.setBalance("ann", new BigDecimal("12.5"), 40);
		ActivityController<MainActivity> screen = SlideMenu.mainScreen();
		main = screen.get();
		shadowOf((ListView) main.findViewById(R.id.slideMenuListView)).performItemClick(4);
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Recreating the activity mid-load starts a new load. Once it ends, no dialog from either
		// instance may still be showing.
		main = screen.recreate().get();
		StandIns.waitFor(() -> text(R.id.textViewCardFragmentCardPointBalance).equals("40"));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}
}
