/*
 * Drives the news feed that the main activity shows on opening, against items held by the StandIns
 * server. Items sit two to a row, in left and right halves. shownTitles reads both halves of every
 * visible row, and impressions reads back what the local DataSource recorded for items that came
 * on screen. The tests cover paging, impression logging, priority order on reload, the
 * tap-to-refresh text after a server failure, the no-internet dialog, and a touch that lands
 * during a menu reload.
 */
package com.quabevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.StandIns;
import com.quabevel.activities.MainActivity;
import com.quabevel.activities.MainScreen;
import com.quabevel.activities.NewsFeedAction;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.operations.AppInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	private MainActivity main;

	private PullToRefreshListView list() {
		return (PullToRefreshListView) main.findViewById(R.id.listViewNewsFeedFragmentList);
	}

	private int rows() {
		return MainScreen.rows(list());
	}

	private View tapToRefresh() {
		return main.findViewById(R.id.textViewNewsFeedTapToRefresh);
	}

	/** The titles of the items on the rows the list shows now, left to right. */
	private List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		ListView rows = list().getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			for (int id : new int[] { R.id.complexViewFragmentNewsFeedMainLeft, R.id.complexViewFragmentNewsFeedMainRight }) {
				View side = rows.getChildAt(i).findViewById(id);
				// A half counts only when both it and its row are VISIBLE, so hidden halves or
				// rows add no title.
				if (side != null && side.getVisibility() == View.VISIBLE && rows.getChildAt(i).getVisibility() == View.VISIBLE) {
					titles.add(((TextView) side.findViewById(id == R.id.complexViewFragmentNewsFeedMainLeft
							? R.id.textViewFragmentNewsFeedDetailsLeft : R.id.textViewFragmentNewsFeedDetailsRight)).getText().toString());
				}
			}
		}
		return titles;
	}

	/** Ids of the news items recorded as impressions. */
	private List<Integer> impressions() throws Throwable {
		List<Integer> ids = new ArrayList<Integer>();
		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		// Every recorded action must have type 2 and method 1. The returned ids are news ids, with
		// duplicates kept so callers can detect double recording.
		for (ActionInfoModel action : dataSource.getActionInfoModels().getActionInfoList()) {
			assertEquals(2, action.getAdsType().intValue());
			assertEquals(1, action.getAdsMethod().intValue());
			ids.add(action.getAdsId());
		}
		dataSource.closeDataSource();
		return ids;
	}

	private void addNews(int id) {
		// Builds the JSON of an active item with priority 0 whose title is "Item " plus its id.
		standIns.server.addNewsItem("{\"newsfeedId\": " + id + ", \"status\": 1, \"priority\": 0, \"newsfeedStartDate\": 20240101,"
				+ " \"newsfeedEndDate\": 20991231, \"title\": \"Item " + id + "\", \"largeImgName\": \"n" + id + ".png\"}");
	}

	@Test
	public void feedLoadsInPairsPagesReloadsAndOpensAnItem() throws Throwable {
		// Nine items, ids 11 to 19, join those the server already holds. The first page is
		// expected to fill five rows, and the first titles shown come from the server's own items.
		for (int id = 11; id <= 19; id++) {
			addNews(id);
		}
		main = MainScreen.open(standIns);
		StandIns.waitFor(() -> rows() == 5);
		// The idle lets impressions be recorded for what is on screen; there must be exactly one
		// per shown title.
		StandIns.idleFor(300);
		List<String> shown = shownTitles();
		assertEquals("City park opens a new garden", shown.get(0));
		assertEquals("How the bread is made", shown.get(1));
		assertEquals(shown.size(), impressions().size());

		StandIns.pullUp(list());
		StandIns.waitFor(() -> rows() == 6);
		// Selecting position 6 scrolls to the end so Item 19 comes into view. The recorded ids
		// must then contain no duplicates and must include 19.
		list().getRefreshableView().setSelection(6);
		StandIns.idleFor(300);
		assertTrue(shownTitles().contains("Item 19"));
		List<Integer> recorded = impressions();
		assertEquals(recorded.size(), new HashSet<Integer>(recorded).size());
		assertTrue(recorded.contains(19));

		// Priority 9 outranks the priority-0 items, so after the menu reload this item must be the
		// first title shown.
		standIns.server.addNewsItem("{\"newsfeedId\": 30, \"status\": 1, \"priority\": 9, \"newsfeedStartDate\": 20240101,"
				+ " \"newsfeedEndDate\": 20991231, \"title\": \"Breaking\", \"largeImgName\": \"n30.png\"}");
		shadowOf(main).clickMenuItem(R.id.fragment_newsfeed_refresh);
		StandIns.waitFor(() -> rows() == 5 && shownTitles().size() > 0);
		assertEquals("Breaking", shownTitles().get(0));

		// With the server stopped, the reload fails and the tap-to-refresh text appears. After
		// restarting on the same port and logging in again, tapping that text reloads two rows and
		// hides it.
		standIns.server.stop();
		shadowOf(main).clickMenuItem(R.id.fragment_newsfeed_refresh);
		StandIns.waitFor(() -> tapToRefresh().getVisibility() == View.VISIBLE);
		standIns.server.start(8089);
		standIns.logIn("ann", "501112233");
		tapToRefresh().performClick();
		StandIns.waitFor(() -> rows() == 2);
		assertEquals(View.GONE, tapToRefresh().getVisibility());

		StandIns.waitFor(() -> shownTitles().contains("How the bread is made"));
		ListView shownRows = list().getRefreshableView();
		// the first item row, whether or not the list has scrolled its header out of sight
		shownRows.getChildAt(shownRows.getHeaderViewsCount() - shownRows.getFirstVisiblePosition())
				.findViewById(R.id.complexViewFragmentNewsFeedMainRight).performClick();
		// Tapping the right half of the first item row opens NewsFeedAction and stores that item
		// as the selected model in AppInstance.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsFeedAction.class.getName(), opened.getComponent().getClassName());
		assertEquals("How the bread is made", AppInstance.getInstance().getSelectedNewsFeedModel().getTitle());
	}

	@Test
	public void aFingerOnTheListAsTheMenuReloadsItLeavesTheListWhole() {
		main = MainScreen.open(standIns);
		StandIns.waitFor(() -> rows() == 2);
		shadowOf(main).clickMenuItem(R.id.fragment_newsfeed_refresh);
		// A touch on the list right after the menu reload starts must leave it with both rows and
		// no longer refreshing.
		SlideMenu.touch(list());
		StandIns.waitFor(() -> rows() == 2 && !list().isRefreshing());
	}

	@Test
	public void noInternetShowsItsMessageAndAMenuReloadAfterAServerFailureHidesTheTapText() throws Exception {
		main = MainScreen.open(standIns);
		StandIns.waitFor(() -> rows() == 2);

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept for restoring. Null active info makes the app see no
		// connection, which must show the connection dialog and leave the list empty.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		network.setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(R.id.fragment_newsfeed_refresh);
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && MainScreen.texts(ShadowDialog.getLatestDialog().getWindow()
				.getDecorView()).contains(standIns.string(R.string.message_internet_connection_problem)));
		assertEquals(0, rows());
		ShadowDialog.getLatestDialog().dismiss();
		network.setActiveNetworkInfo(connected);

		// This half checks that a menu reload, not only a tap on the text, hides tap-to-refresh
		// once the server is back.
		standIns.server.stop();
		shadowOf(main).clickMenuItem(R.id.fragment_newsfeed_refresh);
		StandIns.waitFor(() -> tapToRefresh().getVisibility() == View.VISIBLE);
		standIns.server.start(8089);
		standIns.logIn("ann", "501112233");
		shadowOf(main).clickMenuItem(R.id.fragment_newsfeed_refresh);
		StandIns.waitFor(() -> rows() == 2 && !list().isRefreshing());
		assertEquals(View.GONE, tapToRefresh().getVisibility());
	}
}
