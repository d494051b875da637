package com.quabevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.StandIns;
import com.quabevel.activities.FriendsUserProfileActivity;
import com.quabevel.activities.MainActivity;
import com.quabevel.activities.MainScreen;
import com.quabevel.adapters.UserActivityBaseAdapter;
import com.quabevel.models.ActivityFriendModel;
import com.quabevel.models.ActivityModel;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.ActionInfoModelArrayList;
import com.quabevel.models.CashOutSubmitModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	private MainActivity main;

	/**
	 * Works on the current main and casts the found view; an id missing from the screen gives a
	 * NullPointerException.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private PullToRefreshListView list() {
		return (PullToRefreshListView) main.findViewById(R.id.listViewUserProfileActivity);
	}

	/**
	 * Registers user "f"+n with phone "50000000"+n (n=1 gives "500000001") and invites it through
	 * "ann", so each new user becomes one of ann's friends and one activity row.
	 */
	private void addFriend(int n) {
		standIns.server.addUser("994", "50000000" + n, "f" + n, "x");
		standIns.server.setProfile("f" + n, "Friend", "No" + n, null);
		standIns.server.setInviter("f" + n, "ann");
	}

	/** A news item seen (its impression uploaded) and a money cash-out, as the app sends them. */
	private void earnAndCashOut() {
		// The impression of ad 1 and a cash-out of 5 by method 1 become two more activity rows.
		// The test sees them as the "Cash out by Bank card" and "You earned 0.010" lines.
		NetworkOperations network = new NetworkOperations(standIns.app);
		ActionInfoModel seen = new ActionInfoModel();
		seen.setAdsId(1);
		seen.setAdsType(2);
		seen.setAdsMethod(1);
		ActionInfoModelArrayList actions = new ActionInfoModelArrayList();
		actions.setActionInfoList(new ArrayList<ActionInfoModel>(Arrays.asList(seen)));
		network.uploadActionInfoModelArrayList(actions);
		CashOutSubmitModel cashOut = new CashOutSubmitModel();
		cashOut.setCashMethodId(1);
		cashOut.setAmount(new BigDecimal("5"));
		network.submitCashOutMoney(cashOut);
	}

	@Test
	@Config(qualifiers = "h720dp")
	public void profileShowsTheSavedThenTheServersDataAndPagesItsActivity() {
		main = MainScreen.open(standIns);
		// Until the server answers, only these saved values show. With no last name the full name
		// is "Ann " with its trailing space, and the balance 1.5 is shown as "$1.500".
		standIns.preferences().edit().putString(standIns.string(R.string._SP_FIRST_NAME), "Ann")
				.putString(standIns.string(R.string._SP_BALANCE), "1.5").commit();
		standIns.server.setProfile("ann", "Anna", "Lee", "Baku");
		// After the cash-out and the earning, 12.5 − 5 + 0.010 gives the "$7.510" asserted below,
		// and the 40 points become 41.
		standIns.server.setBalance("ann", new BigDecimal("12.5"), 40);
		// 11 friendships plus the earning and the cash-out make 13 activities: 10 on the first
		// page and 3 more after the pull.
		for (int n = 1; n <= 11; n++) {
			addFriend(n);
		}
		earnAndCashOut();

		MainScreen.openProfile(main);
		assertEquals("Ann ", text(R.id.textViewUserProfileUserFullName));
		assertEquals("$1.500", text(R.id.textViewProfileMoney));
		assertEquals(View.GONE, main.findViewById(R.id.textViewUserProfileCity).getVisibility());

		StandIns.waitFor(() -> MainScreen.rows(list()) == 10);
		assertEquals("Anna Lee", text(R.id.textViewUserProfileUserFullName));
		assertEquals("$7.510", text(R.id.textViewProfileMoney));
		assertEquals("41", text(R.id.textViewProfilePoints));
		assertEquals("11", text(R.id.textViewProfileFriendsCount));
		assertEquals("+994501112233", text(R.id.textViewUserProfilePhoneNumber));
		assertEquals(View.VISIBLE, main.findViewById(R.id.textViewUserProfileCity).getVisibility());
		assertEquals("Baku", text(R.id.textViewUserProfileCity));
		StandIns.idleFor(300);
		// Newest first: the cash-out, then the earning, then the last friend added, f11.
		assertEquals(Arrays.asList("Cash out by Bank card: 5, fee 5.", "You earned 0.010 from City park opens a new garden.",
				"Friend No11 (@f11) is now your friend."), MainScreen.shown(list(), R.id.textViewUserProfileActivityBody).subList(0, 3));

		// Pulling up asks for the next page, and 10 + 3 gives 13 rows.
		StandIns.pullUp(list());
		StandIns.waitFor(() -> MainScreen.rows(list()) == 13 && !list().isRefreshing());

		addFriend(12);
		// A refresh goes back to the first page of 10 rows, so friend 12, added just before it, is
		// now first.
		shadowOf(main).clickMenuItem(R.id.action_user_activity_refresh);
		StandIns.waitFor(() -> MainScreen.rows(list()) == 10 && !list().isRefreshing());
		StandIns.idleFor(300);
		assertEquals("Friend No12 (@f12) is now your friend.",
				MainScreen.shown(list(), R.id.textViewUserProfileActivityBody).get(0));

		// Position 0 of the inner ListView is the pull-to-refresh header, so 1 is the first row,
		// f12's friendship; the extra carries that friend's id, 13.
		shadowOf(list().getRefreshableView()).performItemClick(1);
		Intent friend = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendsUserProfileActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(13, friend.getIntExtra(standIns.string(R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID), 0));
	}

	@Test
	public void aRecycledRowOfAnActivityWithNoTextOfItsOwnIsHidden() {
		main = MainScreen.open(standIns);
		ActivityModel friend = new ActivityModel(), earning = new ActivityModel();
		friend.setActivityStatus(4);
		friend.setActivityFriendModelObj(new ActivityFriendModel());
		earning.setActivityStatus(5);
		// Row 0 is a friend activity (status 4) with a friend model; row 1 is an earning (status
		// 5) with no text of its own.
		UserActivityBaseAdapter rows = new UserActivityBaseAdapter(main, new ArrayList<ActivityModel>(Arrays.asList(friend, earning)));
		FrameLayout parent = new FrameLayout(main);
		View row = rows.getView(0, null, parent);
		// Row 0's view is passed back as convertView for row 1, which is the reuse path whose
		// hiding is checked.
		assertEquals(View.GONE, rows.getView(1, row, parent).getVisibility());
	}

	/** The chooser the photo or the cover opens, then the gallery or the camera, then the crop screen's OK. */
	private void change(int view, int source, File picture, int width, int height) throws Exception {
		// On the camera path the picture argument is unused, because the image is written to the
		// file named by the camera intent's EXTRA_OUTPUT.
		main.findViewById(view).performClick();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		Intent answer = new Intent();
		if (source == R.id.button_photo_change_from_gallery) {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			answer.setData(Uri.fromFile(MainScreen.picture(picture, width, height)));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			MainScreen.picture(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
		}
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, answer);

		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		// Content view, its first child, then that child's second child: the crop screen's button
		// bar, whose second button is OK. Any change to that layout breaks this walk.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) cropImage.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		buttons.getChildAt(1).performClick();
		// The crop screen's own result code and data are fed back to main, as the platform would
		// do when the crop activity finishes.
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
	}

	/** The device's media store, which the platform asks for the URI of a camera's output file (arg). */
	public static class MediaStoreProvider extends StandIns.Provider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	private static int shownWidth(ImageView view) {
		// Returns 0 while no drawable is set, so the waits below keep polling until the new image
		// appears.
		return view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicWidth();
	}

	@Test
	public void photoAndCoverAreCroppedShownStoredAndUploaded() throws Exception {
		main = MainScreen.open(standIns);
		MainScreen.openProfile(main);
		StandIns.waitFor(() -> !list().isRefreshing());
		ImageView photo = (ImageView) main.findViewById(R.id.circularImageViewProfile);
		ImageView header = (ImageView) main.findViewById(R.id.circularImageViewSlidemenuHeaderUserPhoto);
		File gallery = new File(standIns.app.getCacheDir(), "gallery.jpg");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The crop keeps the shorter side: a 40×20 camera picture is shown 20 wide in both the
		// profile photo and the slide-menu header.
		change(R.id.circularImageViewProfile, R.id.button_photo_change_take_picture, null, 40, 20);
		// Each poll first idles 250 ms, so loading that runs off the main thread has time to post
		// its result.
		StandIns.waitFor(() -> { StandIns.idleFor(250); return shownWidth(photo) == 20 && shownWidth(header) == 20; });
		String name = standIns.preferences().getString(standIns.string(R.string._SP_USER_PHOTO), null);
		assertEquals(20, BitmapFactory.decodeFile(Utility.getOuputProfileImageFile(standIns.app, name).getPath()).getHeight());
		// The sync status is 2 while the upload waits and becomes 1 once
		// UploadProfileImagesService has run.
		assertEquals(2, standIns.preferences().getInt(standIns.string(R.string._SP_USER_PHOTO_SYNC_STATUS), 0));
		assertTrue(standIns.runServices().contains("UploadProfileImagesService"));
		assertEquals(1, standIns.preferences().getInt(standIns.string(R.string._SP_USER_PHOTO_SYNC_STATUS), 0));

		View cover = main.findViewById(R.id.complexViewUserCover);
		change(R.id.imageButtonChangeCoverPhoto, R.id.button_photo_change_from_gallery, gallery, 60, 20);
		StandIns.waitFor(() -> { StandIns.idleFor(250); return cover.getBackground() instanceof BitmapDrawable; });
		// A 60×20 cover comes out 30×20, a 3:2 crop at full height.
		assertEquals(30, ((BitmapDrawable) cover.getBackground()).getBitmap().getWidth());
		assertEquals(20, ((BitmapDrawable) cover.getBackground()).getBitmap().getHeight());
		assertTrue(standIns.runServices().contains("UploadProfileImagesService"));
		assertEquals(1, standIns.preferences().getInt(standIns.string(R.string._SP_USER_COVER_SYNC_STATUS), 0));

		change(R.id.circularImageViewProfile, R.id.button_photo_change_from_gallery, gallery, 50, 30);
		// A 50×30 gallery photo comes out 30 wide, again the shorter side.
		StandIns.waitFor(() -> { StandIns.idleFor(250); return shownWidth(photo) == 30 && shownWidth(header) == 30; });
	}
}
