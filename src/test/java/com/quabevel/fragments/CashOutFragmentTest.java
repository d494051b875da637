/*
 * Drives the cash-out screen inside MainActivity. openCashOut logs in as anna with a balance of 50
 * and 1200 points, opens the main screen through SlideMenu, goes to CASH_OUT, and waits for the
 * money tab's three payout types. Tests then submit money or points, refresh, switch between tab 0
 * for money and tab 1 for points, or recreate the activity. They check the balances, list rows and
 * loading dialogs that follow. Looper idling and StandIns.waitFor polling let the asynchronous
 * loads finish before assertions, and messages are read from the latest dialog.
 */
package com.quabevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.StandIns;
import com.quabevel.activities.MainActivity;
import com.quabevel.activities.MainScreen;
import com.quabevel.models.CashOutRequestModel;
import com.quabevel.operations.AppInstance;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CashOutFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Replaced when the activity is recreated; screen keeps the controller that can recreate it.
	 */
	private MainActivity main;
	/**
	 * Kept so a test can recreate the activity and reach the new MainActivity.
	 */
	private ActivityController<MainActivity> screen;

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Idles the main looper so the spinner's selection callback runs before the next step.
	 */
	private void choose(int spinner, int position) {
		((Spinner) main.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The amount replaces the field's text, so an empty string tests the empty-field check.
	 */
	private void submitMoney(String amount) {
		((EditText) main.findViewById(R.id.editTextfragmentCashoutTabMoney)).setText(amount);
		main.findViewById(R.id.buttonFragmentCashoutTabMoneySubmit).performClick();
	}

	/**
	 * Polls until the latest dialog shows the expected message text, then dismisses it before the
	 * next submit.
	 */
	private void waitForMessage(int message) {
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && MainScreen.texts(
				ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(standIns.string(message)));
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Selects a tab and runs the cash-out screen's switch of its tab screens at once. */
	private void selectTab(int tab) {
		main.getSupportActionBar().getTabAt(tab).select();
		// Runs the child fragment transaction now rather than on a later looper pass, so the tab's
		// views exist when this returns.
		main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().executePendingTransactions();
	}

	private void openPointsTab() {
		selectTab(1);
		// The points tab's three payout types.
		StandIns.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerFragmentCashoutTabPointsTypes)).getCount() == 3);
	}

	private void openCashOut() {
		standIns.logIn("anna", "501112233");
		// 50 in money and 1200 in points for anna.
		standIns.server.setBalance("anna", new BigDecimal("50"), 1200);
		screen = SlideMenu.mainScreen();
		main = screen.get();
		SlideMenu.open(main, SlideMenu.CASH_OUT);
		StandIns.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerFragmentCashoutTabMoneyTypes)).getCount() == 3);
	}

	@Test
	public void moneyCashOutShowsBalanceTypesAndTheNewRequest() {
		openCashOut();
		// The balance is shown as dollars with two decimals.
		assertEquals("$50.00", text(R.id.textViewFragmentCashOutTabMoneyCurrentBalance));
		// With no requests yet, the no-data view is shown instead of the list.
		assertTrue(main.findViewById(R.id.listViewCashOutFragmentMoneyTabListNoData).isShown());

		// Position 1 is the Bank card type, as the new row below shows.
		choose(R.id.spinnerFragmentCashoutTabMoneyTypes, 1);
		submitMoney("20");
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listViewCashOutFragmentMoneyTabList);
		ListAdapter rows = SlideMenu.rows(list);
		StandIns.waitFor(() -> rows.getCount() == 1);
		assertTrue(SlideMenu.row(rows, 0).contains("Bank card"));
		assertTrue(list.isShown());
		// The 20 moves from the balance to pending: 50 - 20 = 30.
		assertEquals("$30.00", text(R.id.textViewFragmentCashOutTabMoneyCurrentBalance));
		assertEquals("$20.00", text(R.id.textViewFragmentCashoutTabMoneyTotalPending));
	}

	@Test
	public void moneyAmountIsCheckedHereAndAgainstTheBalanceOnTheServer() {
		openCashOut();
		choose(R.id.spinnerFragmentCashoutTabMoneyTypes, 1);
		// Each pair is an amount and the expected message id as text; null marks the one amount
		// that should go through. Empty and fractional amounts fail the local check, 3 and 200
		// fail the amount limits, and 60 is more than the balance of 50. The first 10 passes and
		// leaves 40, and a second 10 is refused because the same request is still pending.
		String[][] cases = { { "", "" + R.string.message_can_not_be_empty_or_float_submit_edit_text },
				{ "2.5", "" + R.string.message_can_not_be_empty_or_float_submit_edit_text },
				{ "3", "" + R.string.message_start_amount_limit_error },
				{ "200", "" + R.string.message_next_amount_amount_limit_error },
				{ "60", "" + R.string.message_current_amount_limit_error },
				{ "10", null },
				{ "10", "" + R.string.message_same_transaction_pending_error } };
		for (String[] c : cases) {
			submitMoney(c[0]);
			if (c[1] == null) {
				// The accepted 10 shows as 50 - 10 = 40.
				StandIns.waitFor(() -> text(R.id.textViewFragmentCashOutTabMoneyCurrentBalance).equals("$40.00"));
			}
			else {
				// The message id was kept as text in the table, so it is parsed back here.
				waitForMessage(Integer.parseInt(c[1]));
			}
		}
		// Only the single accepted submit changed the balance.
		assertEquals("$40.00", text(R.id.textViewFragmentCashOutTabMoneyCurrentBalance));
	}

	@Test
	public void pointsCashOutShowsTheNewRequestAndReloadsOnTheNextVisit() {
		openCashOut();
		main.getSupportActionBar().getTabAt(1).select();
		// Idling instead of selectTab lets the tab switch run through the looper.
		shadowOf(Looper.getMainLooper()).idle();
		StandIns.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerFragmentCashoutTabPointsTypes)).getCount() == 3);
		// Points are shown with a grouping separator.
		assertEquals("1,200", text(R.id.textViewFragmentCashoutTabPointBalance));
		assertTrue(main.findViewById(R.id.listViewCashOutFragmentPointsTabListNoData).isShown());

		// Position 2 is the 1000 points option: 1200 - 1000 leaves 200.
		choose(R.id.spinnerFragmentCashoutTabPointsTypes, 2);
		main.findViewById(R.id.buttonFragmentCashoutTabPointsSubmit).performClick();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listViewCashOutFragmentPointsTabList);
		StandIns.waitFor(() -> text(R.id.textViewFragmentCashoutTabPointBalance).equals("200"));
		assertEquals(1, SlideMenu.rows(list).getCount());
		assertTrue(SlideMenu.row(SlideMenu.rows(list), 0).contains("1000 Points"));
		assertTrue(list.isShown());

		// A new server balance, so the next visit must reload rather than show the 200 from
		// before.
		standIns.server.setBalance("anna", new BigDecimal("50"), 5000);
		// Leaving for Settings and coming back builds the cash-out screen again.
		SlideMenu.open(main, SlideMenu.SETTINGS);
		SlideMenu.open(main, SlideMenu.CASH_OUT);
		main.getSupportActionBar().getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		StandIns.waitFor(() -> text(R.id.textViewFragmentCashoutTabPointBalance).equals("5,000"));
	}

	@Test
	public void aRecycledPointsRowShowsNothingOfTheRequestBefore() {
		openCashOut();
		openPointsTab();
		// full sets every field and bare only the type.
		CashOutRequestModel full = new CashOutRequestModel(), bare = new CashOutRequestModel();
		full.setCashOutType("Card");
		full.setOperationDate("2015-03-01");
		full.setAmount(new BigDecimal("1000"));
		full.setOperationValue("$10.00");
		full.setStatusName("Pending");
		full.setStatusId(1);
		bare.setCashOutType("Phone");
		// Both requests are added to the model that the points list adapter draws from.
		List<CashOutRequestModel> requests = AppInstance.getInstance().getCashOutPointModel().getCashOutRequests();
		requests.add(full);
		requests.add(bare);
		ListAdapter rows = SlideMenu.rows((PullToRefreshListView) main.findViewById(R.id.listViewCashOutFragmentPointsTabList));
		FrameLayout parent = new FrameLayout(main);
		// The row made for full is passed as convertView for bare, so anything bare lacks must
		// come out blank rather than carrying over full's values.
		View row = rows.getView(0, null, parent);
		// Only the type is left in the recycled row.
		assertEquals("Phone", MainScreen.texts(rows.getView(1, row, parent)).trim());
	}

	@Test
	public void aMoneyReloadLeftForThePointsTabLoadsAgainOnReturn() {
		openCashOut();
		standIns.server.setBalance("anna", new BigDecimal("70"), 1200);
		// A money reload from the menu, with a touch on the list at once, and then straight to the
		// points tab and back.
		shadowOf(main).clickMenuItem(R.id.fragment_cashout_tab_money_refresh);
		SlideMenu.touch((PullToRefreshListView) main.findViewById(R.id.listViewCashOutFragmentMoneyTabList));
		selectTab(1);
		selectTab(0);
		StandIns.waitFor(() -> text(R.id.textViewFragmentCashOutTabMoneyCurrentBalance).equals("$70.00"));
		// Once reloaded, the money tab shows its no-data view again.
		assertTrue(main.findViewById(R.id.listViewCashOutFragmentMoneyTabListNoData).isShown());
	}

	@Test
	public void aFingerOnThePointsListAsTheMenuReloadsItLeavesTheListWhole() {
		openCashOut();
		openPointsTab();
		// A menu reload of the points list with a touch on the list right after.
		shadowOf(main).clickMenuItem(R.id.fragment_cashout_tab_points_refresh);
		SlideMenu.touch((PullToRefreshListView) main.findViewById(R.id.listViewCashOutFragmentPointsTabList));
		// The points tab ends in its no-data view once the reload has finished.
		StandIns.waitFor(() -> main.findViewById(R.id.listViewCashOutFragmentPointsTabListNoData).isShown());
	}

	@Test
	public void leavingThePointsTabDuringASubmitTakesItsLoadingDialogAway() {
		openCashOut();
		openPointsTab();
		choose(R.id.spinnerFragmentCashoutTabPointsTypes, 2);
		main.findViewById(R.id.buttonFragmentCashoutTabPointsSubmit).performClick();
		// Leaves for the money tab while the points submit is running.
		selectTab(0);
		// The loading dialog is still up right after leaving, and must go away by itself.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRotationDuringAPointsSubmitLeavesNoLoadingDialogOnceTheNewScreenLoads() {
		openCashOut();
		openPointsTab();
		choose(R.id.spinnerFragmentCashoutTabPointsTypes, 2);
		main.findViewById(R.id.buttonFragmentCashoutTabPointsSubmit).performClick();
		// Pending tab transactions are run before the activity is recreated.
		selectTab(1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// recreate() gives a new MainActivity, so main is replaced and views are looked up again.
		main = screen.recreate().get();
		StandIns.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerFragmentCashoutTabMoneyTypes)).getCount() == 3);
		// Of every dialog shown during the test, none is left showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}
}
