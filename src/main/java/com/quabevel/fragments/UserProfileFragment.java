/*
 * Shows the signed-in user's profile and activity feed, and lets the user replace the profile or
 * cover photo. onCreateView first fills the header from the locally stored UserModel, then
 * refreshList starts a chain: UpdateUserProfileAsync fetches fresh profile data and, once it
 * finishes, starts UserProfileActivityAsyncTask for the first page of activity; pulling from the
 * end of the list starts UserProfileActivityPaginationAsyncTask to append more. A photo change
 * runs from createChangePhotoDialog (which fixes cropRequest and pictureFileTemp) through the
 * gallery or camera, then the cropper, then onActivityResult, which loads the cropped file into a
 * Picasso Target. With shouldSave set, that Target writes a new JPEG, records its name with an
 * unsynced status in shared preferences and starts UploadProfileImagesService. The fields models,
 * cropRequest, pictureFileTemp and shouldSave are shared state that these steps read and write in
 * that order.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.activities.FriendsUserProfileActivity;
import com.quabevel.adapters.InternalStorageContentProvider;
import com.quabevel.adapters.UserActivityBaseAdapter;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.interfaces.ISlidemenuHeaderUpdateListener;
import com.quabevel.models.ActivityModel;
import com.quabevel.models.ActivityModelArrayList;
import com.quabevel.models.CoreModel;
import com.quabevel.models.PagingModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.SPProvider;
import com.quabevel.operations.Utility;
import com.quabevel.services.UploadProfileImagesService;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class UserProfileFragment extends Fragment {

	private UpdateUserProfileAsync updateUserProfileAsync;
	private UserProfileActivityAsyncTask userProfileActivityAsyncTask;
	private UserProfileActivityPaginationAsyncTask userProfileActivityPaginationAsyncTask;
	private PullToRefreshListView listViewUserProfileActivity;
	/**
	 * Backing list of the adapter, mutated only in onPostExecute and UI callbacks; while a load is
	 * pending it holds one empty ActivityModel so the list shows a single placeholder row.
	 */
	private ArrayList<ActivityModel> models;
	private UserActivityBaseAdapter adapter;

	private TextView textViewUserProfileUserFullName,
			textViewUserProfileUsername, textViewUserProfilePhoneNumber,
			textViewProfileFriendsCount, textViewProfileMoney,
			textViewProfilePoints, textViewUserProfileCountry,
			textViewUserProfileCity, textViewNoData;
	private CircularImageView circularImageViewProfile;
	private ImageButton imageButtonChangeCoverPhoto;
	private RelativeLayout complexViewUserCover;

	private static final String TAG = "MainActivity";
	private static final String TEMP_PROFILE_PHOTO_NAME = "temp_profile.jpg";
	private static final String TEMP_COVER_PHOTO_NAME = "temp_cover.jpg";
	/**
	 * These codes tell onActivityResult which screen returned; a crop result lands in its default
	 * branch.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	/**
	 * Set by createChangePhotoDialog and reused by every later step: the camera writes into it, a
	 * gallery pick is copied into it, and the cropper reads its path, so it must be set before
	 * takePicture, openGallery or startCropImage run.
	 */
	private File pictureFileTemp;
	private Dialog dialog;
	private Button fromGalleryButton;
	private Button takePhotoButton;
	/**
	 * Value parsed from a string resource that chooses the temp file name, the crop aspect ratio
	 * and which Target receives the cropped image.
	 */
	private int cropRequest;
	/**
	 * True only just before a cropped image is loaded, so the Targets write a new file for
	 * user-picked images; loads of images already stored on disk set it to false so they are not
	 * saved again.
	 */
	private boolean shouldSave = false;

	/**
	 * Picasso keeps only a weak reference to a Target, so holding both in fields keeps them alive
	 * until their loads complete.
	 */
	private Target coverTarget = new CoverTarget();
	private Target profileTarget = new ProfileTarget();

	public static Fragment instance() {
		return new UserProfileFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(
				getResources().getString(
						R.string._SN_USER_PROFILE_FRAGMENR),
				getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_user_profile, null);

		listViewUserProfileActivity = (PullToRefreshListView) view
				.findViewById(R.id.listViewUserProfileActivity);
		textViewUserProfileUserFullName = (TextView) view
				.findViewById(R.id.textViewUserProfileUserFullName);
		textViewUserProfileUsername = (TextView) view
				.findViewById(R.id.textViewUserProfileUsername);
		textViewUserProfilePhoneNumber = (TextView) view
				.findViewById(R.id.textViewUserProfilePhoneNumber);
		textViewProfileFriendsCount = (TextView) view
				.findViewById(R.id.textViewProfileFriendsCount);
		textViewProfileMoney = (TextView) view
				.findViewById(R.id.textViewProfileMoney);
		textViewProfilePoints = (TextView) view
				.findViewById(R.id.textViewProfilePoints);
		textViewUserProfileCountry = (TextView) view
				.findViewById(R.id.textViewUserProfileCountry);
		textViewUserProfileCity = (TextView) view
				.findViewById(R.id.textViewUserProfileCity);
		textViewNoData = (TextView) view
                .findViewById(R.id.listViewUserprofileFragmentAcivityListNoData);
		circularImageViewProfile = (CircularImageView) view
				.findViewById(R.id.circularImageViewProfile);
		circularImageViewProfile.setOnClickListener(new CustomOnClickListener());
		imageButtonChangeCoverPhoto = (ImageButton) view
				.findViewById(R.id.imageButtonChangeCoverPhoto);
		imageButtonChangeCoverPhoto
				.setOnClickListener(new CustomOnClickListener());
		complexViewUserCover = (RelativeLayout) view
				.findViewById(R.id.complexViewUserCover);

		// Starts the list with one placeholder row before any data arrives.
		models = new ArrayList<ActivityModel>();
		models.add(new ActivityModel());
		adapter = new UserActivityBaseAdapter(getActivity(), models);
		listViewUserProfileActivity.setAdapter(adapter);

		listViewUserProfileActivity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// pull to refresh adds a header row to the list view,
						// so positions are shifted by one.
						ActivityModel model = adapter.getItem(position - 1);

						// Only rows that carry a friend with a user id open the friend's profile;
						// taps on other rows do nothing.
						if (model.getActivityFriendModelObj() != null
								&& model.getActivityFriendModelObj()
										.getUserId() != null) {
							Intent intent = new Intent(getActivity(),
									FriendsUserProfileActivity.class);
							intent.putExtra(
									getActivity()
											.getResources()
											.getString(
													R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID),
									model.getActivityFriendModelObj()
											.getUserId());
							getActivity().startActivity(intent);
						}
					}
				});
		listViewUserProfileActivity
				.setOnRefreshListener(new CustomRefreshListener());

		// onCreateOptionsMenu be called
		setHasOptionsMenu(true);

		// load data
		updateUserInformationData();

		// Cached values are shown first so the header is filled at once; refreshList then replaces
		// them with server data when the update task succeeds.
		refreshList();

		isVisibleTapToRefreshView(false);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already added by the host activity or other fragments, so
		// only this fragment's menu is shown.
		super.onCreateOptionsMenu(menu, inflater);
		if (menu != null) {
			menu.clear();
		}
		inflater.inflate(R.menu.menu_fragment_user_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_user_activity_refresh:
			refreshList();
			break;

		default:
			break;
		}
		// Returns true for every item, so even unhandled items count as consumed.
		return true;
	}

	/**
	 * cancel(true) makes AsyncTask run onCancelled instead of onPostExecute, so the list tasks
	 * cannot touch views once the fragment is gone; the profile update task is cancelled in
	 * onDestroy.
	 */
	@Override
	public void onDetach() {
		// cancel async
		if (userProfileActivityAsyncTask != null
				&& !userProfileActivityAsyncTask.isCancelled()) {
			userProfileActivityAsyncTask.cancel(true);
		}

		if (userProfileActivityPaginationAsyncTask != null
				&& !userProfileActivityPaginationAsyncTask.isCancelled()) {
			userProfileActivityPaginationAsyncTask.cancel(true);
		}
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// cancel async
		if (userProfileActivityAsyncTask != null
				&& !userProfileActivityAsyncTask.isCancelled()) {
			userProfileActivityAsyncTask.cancel(true);
		}

		if (userProfileActivityPaginationAsyncTask != null
				&& !userProfileActivityPaginationAsyncTask.isCancelled()) {
			userProfileActivityPaginationAsyncTask.cancel(true);
		}

		if (updateUserProfileAsync != null
				&& !updateUserProfileAsync.isCancelled()) {
			updateUserProfileAsync.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Resets the list to a single placeholder and starts the profile-update chain, which ends by
	 * loading the first activity page.
	 */
	private void refreshList() {
		// hide nodata
		isVisibleTapToRefreshView(false);

		// clean models and adapter
		models.clear();

		// add empty object
		models.add(new ActivityModel());
		adapter.notifyDataSetChanged();

		// set mode
		listViewUserProfileActivity.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// set refreshing
		listViewUserProfileActivity.setRefreshing(false);

		// The token is read with a null default, so a missing token is passed on as null to the
		// network call.
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);
		CoreModel coreModel = new CoreModel();
		coreModel.setToken(sharedPreferences
				.getString(
						getResources().getString(R.string._SP_TOKEN),
						null));
		// Kept in a field so onDestroy can cancel it.
		updateUserProfileAsync = new UpdateUserProfileAsync(
				getActivity());
		updateUserProfileAsync.execute(coreModel);

	}

	/**
	 * Fills the header from the UserModel stored by SPProvider; name and phone are always
	 * rewritten, while the other fields keep their previous text when the stored value is null.
	 */
	private void updateUserInformationData() {
		SPProvider spProvider = new SPProvider(getActivity());
		UserModel model = spProvider.loadUserModel();

		// With first name "Ana" and a null last name the text becomes "Ana " because the space is
		// always appended; the builder is then emptied and reused for the phone.
		StringBuilder stringBuilder = new StringBuilder();
		// fullname
		if (model.getFirstName() != null) {
			stringBuilder.append(model.getFirstName());
		}
		stringBuilder.append(" ");
		if (model.getLastName() != null) {
			stringBuilder.append(model.getLastName());
		}
		textViewUserProfileUserFullName.setText(stringBuilder.toString());
		stringBuilder.delete(0, stringBuilder.length());

		// username
		if (model.getUserName() != null) {
			textViewUserProfileUsername.setText(model.getUserName());
		}
		// phone number
		if (model.getCountryCode() != null) {
			// Country code and number are joined with a leading plus, e.g. code "7" and number
			// "123" give "+7123"; with both null the view is set to an empty string.
			stringBuilder.append("+").append(model.getCountryCode());
		}
		if (model.getPhoneNumber() != null) {
			stringBuilder.append(model.getPhoneNumber());
		}
		textViewUserProfilePhoneNumber.setText(stringBuilder.toString());
		stringBuilder.delete(0, stringBuilder.length());

		// friends count
		if (model.getFriendCount() != null) {
			textViewProfileFriendsCount.setText(Integer.toString(model
					.getFriendCount()));
		}

		// money
		if (model.getTotalBalace() != null) {
			// Passes the currency symbol, three fraction digits and a grouping pattern to
			// Utility.numberFormatter.
			textViewProfileMoney.setText(Utility.numberFormatter("$",
					model.getTotalBalace(), 3, "###,##0.000"));
		}

		// points
		if (model.getTotalPoints() != null) {
			textViewProfilePoints.setText(model.getTotalPoints().toString());
		}

		// city
		if (!Utility.isEmptyOrNull(model.getCity())) {
			textViewUserProfileCity.setText(model.getCity());
			textViewUserProfileCity.setVisibility(View.VISIBLE);
		} else {
			textViewUserProfileCity.setVisibility(View.GONE);
		}

		// country
		if (model.getCountryCode() != null) {
			// The code and name arrays are parallel: the index of the stored code in the codes
			// array picks the name at the same index, so a code at index 2 shows countryNames[2];
			// an unknown code gives -1 and leaves the text unchanged.
			String[] countryCodes = getResources().getStringArray(
					R.array.array_country_codes);
			ArrayList<String> arrayListCountryCodes = new ArrayList<String>();
			for (String string : countryCodes) {
				arrayListCountryCodes.add(string);
			}

			String[] countryNames = getResources().getStringArray(
					R.array.array_country_names);

			int indexOfCountryCode = arrayListCountryCodes
					.indexOf(model.getCountryCode());
			if (indexOfCountryCode >= 0) {
				String countryName = countryNames[indexOfCountryCode];

				textViewUserProfileCountry.setText(countryName);
			}
		}

		// Photos
		if (model.getProfilePhotoImg() != null) {
			// Images are stored by file name; only an existing, non-empty file is loaded, and
			// shouldSave is cleared so the Targets do not copy it again.
			File file = Utility.getOuputProfileImageFile(getActivity(),
					model.getProfilePhotoImg());
			if (file != null && file.length() > 0) {
				shouldSave = false;
				Picasso.with(getActivity()).load(file.getAbsoluteFile())
						.into(circularImageViewProfile);
			}
		}

		// Cover
		if (model.getProfileCoverImg() != null) {
			// The cover goes through coverTarget because it becomes the background of a
			// RelativeLayout, not the content of an ImageView.
			File file = Utility.getOuputProfileImageFile(getActivity(),
					model.getProfileCoverImg());
			if (file != null && file.length() > 0) {
				shouldSave = false;
				Picasso.with(getActivity()).load(file.getAbsoluteFile())
						.into(coverTarget);
			}
		}

		// PULL_FROM_END is the mode that lets CustomRefreshListener request the next page; an
		// empty list disables pulling.
		if (models.size() > 0) {
			listViewUserProfileActivity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			listViewUserProfileActivity.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		// complete refreshing
		listViewUserProfileActivity.onRefreshComplete();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 and returns true only when every step succeeds;
	 * any exception is swallowed and yields false, so callers save the file name only on success.
	 */
	private boolean saveBitmap(Bitmap loadedBitmap, File file) {
		boolean isSuccess = false;
		try {
			file.createNewFile();
			FileOutputStream fOutputStream = new FileOutputStream(file);

			loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					fOutputStream);

			fOutputStream.flush();
			fOutputStream.close();
			isSuccess = true;
		} catch (IOException ex) {

		} catch (Exception ex) {

		}
		return isSuccess;
	}

	/**
	 * Fetches the latest profile with the token and, whether or not that succeeds, starts the
	 * first activity-page load, so the activity list always follows a profile update.
	 */
	private class UpdateUserProfileAsync extends
			AsyncTask<CoreModel, Void, UserModel> {
		/**
		 * Kept so onPostExecute can pass the same token on to the activity-list task.
		 */
		private CoreModel coreModel;
		private Activity activity;

		public UpdateUserProfileAsync(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected UserModel doInBackground(CoreModel... coreModels) {
			UserModel returnModel = null;
			// A task cancelled before it runs skips the network call and returns null.
			if (!isCancelled()) {
				coreModel = coreModels[0];
				NetworkOperations networkOperations = new NetworkOperations(
						activity);
				returnModel = networkOperations
						.updateUserProfileData(coreModel);
			}
			return returnModel;
		}

		@Override
		protected void onPostExecute(UserModel result) {
			super.onPostExecute(result);
			if (!isCancelled() && isAdded()) {
				if (result != null) {
					// Only a SUCCESSFUL reply is saved and redrawn; any other reply keeps the
					// cached profile on screen.
					if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
						SPProvider spProvider = new SPProvider(activity);
						spProvider.saveUserModel(result);
						updateUserInformationData();
					}
				}
				
				// Stored in the field so onDetach and onDestroy can cancel the chained task.
				userProfileActivityAsyncTask = new UserProfileActivityAsyncTask(getActivity());
				userProfileActivityAsyncTask.execute(coreModel);
			}
		}
	}

	/**
	 * Loads the first page of activity and replaces the whole list with it.
	 */
	private class UserProfileActivityAsyncTask extends
			AsyncTask<CoreModel, Void, ActivityModelArrayList> {

		Activity activity;
		DialogFragment dialog;

		public UserProfileActivityAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected ActivityModelArrayList doInBackground(CoreModel... coreModels) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			return networkOperations.getUserProfileActivityList(coreModels[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ActivityModelArrayList result) {
			super.onPostExecute(result);

			if (!isCancelled() && isAdded()) {
				// after refresh hide no data
				isVisibleTapToRefreshView(false);

				// Success replaces the rows; a token error hands off to Utility.finishForToken;
				// any other code empties the list and shows that code in an InformativeDialog; a
				// null reply or missing id empties the list and shows SERVER_ERROR_1.
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
						models.clear();
						for (ActivityModel activityModel : result.getActivityList()) {
							models.add(activityModel);
						}
						adapter.notifyDataSetChanged();
					}
					// logout
					else if (result.getMessageId().intValue() == MessageConstants.TOKEN_ERROR) {
						Utility.finishForToken(activity);
					} else {
						// clear list
						models.clear();
						adapter.notifyDataSetChanged();
						dialog = new InformativeDialog(result.getMessageId()
								.intValue());
						dialog.show(getFragmentManager(), "");
					}
				} else {
					// clear list
					models.clear();
					adapter.notifyDataSetChanged();
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getFragmentManager(), "");
				}

				// complete refreshing
				listViewUserProfileActivity.onRefreshComplete();

				// An empty result disables pulling and shows the no-data text in place of the
				// list; a non-empty one enables loading more from the end.
				if (models.size() > 0) {
					listViewUserProfileActivity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					isVisibleTapToRefreshView(false);
				} else {
					listViewUserProfileActivity.setMode(PullToRefreshBase.Mode.DISABLED);
					isVisibleTapToRefreshView(true);
				}
			}
		}
	}

	/**
	 * Loads the next page and appends it to the current rows.
	 */
	private class UserProfileActivityPaginationAsyncTask extends
			AsyncTask<PagingModel, Void, ActivityModelArrayList> {

		Activity activity;
		DialogFragment dialog;

		public UserProfileActivityPaginationAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected ActivityModelArrayList doInBackground(PagingModel... pageModels) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			return networkOperations
					.getUserProfileActivityListPagination(pageModels[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ActivityModelArrayList result) {
			super.onPostExecute(result);

			if (!isCancelled() && isAdded()) {
				// Unlike the first-page task, failures here leave the rows already shown in place
				// and only show a dialog.
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
						for (ActivityModel activityModel : result.getActivityList()) {
							models.add(activityModel);
						}
					}
					// logout
					else if (result.getMessageId().intValue() == MessageConstants.TOKEN_ERROR) {
						Utility.finishForToken(activity);
					} else {
						dialog = new InformativeDialog(result.getMessageId()
								.intValue());
						dialog.show(getFragmentManager(), "");
					}
				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getFragmentManager(), "");
				}

				if (models.size() > 0) {
					listViewUserProfileActivity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					listViewUserProfileActivity.setMode(PullToRefreshBase.Mode.DISABLED);
				}

				// complete refreshing
				adapter.notifyDataSetChanged();
				listViewUserProfileActivity.onRefreshComplete();
			}
		}
	}

	/**
	 * Maps the cover button and the profile image to their crop request values, both parsed from
	 * string resources.
	 */
	private class CustomOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButtonChangeCoverPhoto:
				createChangePhotoDialog(Integer
						.parseInt(getResources().getString(
								R.string._REQUEST_CROP_USER_COVER)));
				break;
			case R.id.circularImageViewProfile:
				createChangePhotoDialog(Integer
						.parseInt(getResources().getString(
								R.string._REQUEST_CROP_USER_PHOTO)));
				break;
			default:
				break;
			}
		}
	}

	private class CustomRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Acts only in PULL_FROM_END mode, so pulls during a first-page load or on an empty
			// list are ignored.
			if (listViewUserProfileActivity != null
					&& listViewUserProfileActivity.getMode()
							.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences(
								getResources().getString(
										R.string._SP_QUABEVEL),
								Context.MODE_PRIVATE);
				PagingModel pagingModel = new PagingModel();
				pagingModel.setToken(sharedPreferences
						.getString(
								getResources().getString(
										R.string._SP_TOKEN),
								null));
				// The page number is the count of rows already held, so with 20 rows loaded the
				// request carries 20.
				pagingModel.setPageNumber(models.size());

				userProfileActivityPaginationAsyncTask = new UserProfileActivityPaginationAsyncTask(
						getActivity());
				userProfileActivityPaginationAsyncTask.execute(pagingModel);
			}
		}
	}

	/**
	 * Shows either the no-data text or the list, never both.
	 */
	private void isVisibleTapToRefreshView(boolean isVisible) {
		if (isVisible) {
			// visible tapToRefresh
			textViewNoData.setVisibility(View.VISIBLE);
			listViewUserProfileActivity.setVisibility(View.GONE);
		} else {
			// hide textViewTapToRefresh
			textViewNoData.setVisibility(View.GONE);
			listViewUserProfileActivity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the loaded bitmap as the cover background and, for a freshly cropped image, saves it
	 * and queues it for upload.
	 */
	private class CoverTarget implements Target {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap loadedBitmap,
				LoadedFrom from) {
			Utility.setRelativeLayoutBackground(complexViewUserCover,
					new BitmapDrawable(getResources(), loadedBitmap));
			if (shouldSave) {
				// save to disk
				File file = Utility.getOuputProfileImageFile(
						getActivity(),
						Utility.getMD5EncodedString(UUID.randomUUID()
								.toString()));
				if (saveBitmap(loadedBitmap, file)) {
					SharedPreferences sharedPreferences = getActivity()
							.getSharedPreferences(
									getResources().getString(
											R.string._SP_QUABEVEL),
									Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString(
							getResources().getString(
									R.string._SP_USER_COVER),
							file.getName());
					editor.putInt(
							getResources().getString(
									R.string._SP_USER_COVER_SYNC_STATUS),
							BusinessConstants.SYNCH_STATUS_UNDONE);
					// commit writes synchronously, so the new name and unsynced status are stored
					// before the upload service is started.
					editor.commit();

					// start process to update information
					Intent intent = new Intent(getActivity(),
							UploadProfileImagesService.class);

					// start service
					getActivity().startService(intent);
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}
	}

	/**
	 * Shows the loaded bitmap in the profile image and, for a freshly cropped image, saves it,
	 * refreshes the slide menu header and queues it for upload.
	 */
	private class ProfileTarget implements Target {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}

		@Override
		public void onBitmapLoaded(Bitmap loadedBitmap,
				LoadedFrom from) {
			circularImageViewProfile.setImageBitmap(loadedBitmap);
			if (shouldSave) {
				// save to disk
				File file = Utility.getOuputProfileImageFile(
						getActivity(),
						Utility.getMD5EncodedString(UUID.randomUUID()
								.toString()));
				if (saveBitmap(loadedBitmap, file)) {
					SharedPreferences sharedPreferences = getActivity()
							.getSharedPreferences(
									getResources().getString(
											R.string._SP_QUABEVEL),
									Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString(
							getResources().getString(
									R.string._SP_USER_PHOTO),
							file.getName());
					editor.putInt(
							getResources()
									.getString(
											R.string._SP_USER_PHOTO_SYNC_STATUS),
							BusinessConstants.SYNCH_STATUS_UNDONE);
					editor.commit();

					// update slide menu header
					((ISlidemenuHeaderUpdateListener) getActivity()).updateHeader();

					// start process to update information
					Intent intent = new Intent(getActivity(),
							UploadProfileImagesService.class);

					// start service
					getActivity().startService(intent);
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

	}

	// ////////////////////// ============== image processings
	// ============///////////////////////////////

	protected void createChangePhotoDialog(int cropRequest) {
		// Stored before the dialog opens because the camera, gallery and crop results arrive later
		// in onActivityResult and need it.
		this.cropRequest = cropRequest;
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_change_user_photo_or_cover);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setTitle(getResources().getString(R.string.app_name));
		dialog.setCancelable(true);

		// Picks the temp file: the external storage root when it is mounted, otherwise the app's
		// files directory; each kind of photo reuses one fixed name, so a new pick overwrites the
		// last one.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			// if profile photo
			if (cropRequest == Integer.parseInt(getResources().getString(
					R.string._REQUEST_CROP_USER_PHOTO))) {
				pictureFileTemp = new File(
						Environment.getExternalStorageDirectory(),
						TEMP_PROFILE_PHOTO_NAME);
			} else {
				pictureFileTemp = new File(
						Environment.getExternalStorageDirectory(),
						TEMP_COVER_PHOTO_NAME);
			}
		} else {
			// if profile photo
			if (cropRequest == Integer.parseInt(getResources().getString(
					R.string._REQUEST_CROP_USER_PHOTO))) {
				pictureFileTemp = new File(getActivity().getFilesDir(),
						TEMP_PROFILE_PHOTO_NAME);
			} else {
				pictureFileTemp = new File(getActivity().getFilesDir(),
						TEMP_COVER_PHOTO_NAME);
			}
		}

		fromGalleryButton = (Button) dialog
				.findViewById(R.id.button_photo_change_from_gallery);
		takePhotoButton = (Button) dialog
				.findViewById(R.id.button_photo_change_take_picture);

		fromGalleryButton.setOnClickListener(new UserPhotoOrCoverChangeOnClickListener());
		takePhotoButton.setOnClickListener(new UserPhotoOrCoverChangeOnClickListener());

		dialog.show();
	}

	private class UserPhotoOrCoverChangeOnClickListener implements
			OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button_photo_change_from_gallery:
				openGallery();
				break;
			case R.id.button_photo_change_take_picture:
				takePicture();
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Asks a camera app to write the photo into pictureFileTemp; when external storage is not
	 * mounted the file is private to the app, so it is handed over as a content URI from
	 * InternalStorageContentProvider instead of a file URI.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri imageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				imageCaptureUri = Uri.fromFile(pictureFileTemp);
			} else {
				imageCaptureUri = Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, pictureFileTemp.getName());
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			// Without a camera app the request is only logged and no result comes back.
			Log.d(TAG, "cannot take picture", e);
		}
	}

	private void openGallery() {
		// Picks any image type; the chosen URI is copied into pictureFileTemp in onActivityResult.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Crops the image at pictureFileTemp: 3:2 for the cover and 1:1 for the profile photo; the
	 * result handler reloads the same path, so the cropped image is expected there.
	 */
	private void startCropImage() {
		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, pictureFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		if (cropRequest == Integer.parseInt(getResources().getString(
				R.string._REQUEST_CROP_USER_COVER))) {
			intent.putExtra(CropImage.ASPECT_X, 3);
			intent.putExtra(CropImage.ASPECT_Y, 2);
		} else {
			intent.putExtra(CropImage.ASPECT_X, 1);
			intent.putExtra(CropImage.ASPECT_Y, 1);
		}
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Only RESULT_OK results are handled; a cancelled gallery, camera or crop screen leaves the
	 * dialog open and changes nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				try {
					// Copies the picked image into pictureFileTemp so the cropper can read it by
					// path; if the URI cannot be opened, the error is logged and cropping does not
					// start.
					InputStream inputStream = getActivity()
							.getContentResolver().openInputStream(
									data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							pictureFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();

					startCropImage();

				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);
				}

				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// The camera already wrote to pictureFileTemp, so cropping can start at once.
				startCropImage();
				break;
			// This branch handles REQUEST_CODE_CROP_IMAGE and any other request code. cropRequest,
			// set when the dialog opened, decides whether the cropped file goes to the profile or
			// the cover target.
			default:
				// if its profile change
				if (cropRequest == Integer.parseInt(getResources().getString(
						R.string._REQUEST_CROP_USER_PHOTO))) {
					if (resultCode == Activity.RESULT_OK) {
						shouldSave = true;
						// The temp path is reused for every pick, so Picasso's cached image for
						// this file is invalidated first; otherwise it would return the previous
						// image.
						Picasso.with(getActivity()).invalidate(pictureFileTemp.getAbsoluteFile());
						Picasso.with(getActivity())
								.load(pictureFileTemp.getAbsoluteFile())
								.into(profileTarget);
					}
					// Closes the chooser dialog once the crop result is handled.
					dialog.dismiss();
				}

				// if its cover change
				if (cropRequest == Integer.parseInt(getResources().getString(
						R.string._REQUEST_CROP_USER_COVER))) {
					if (resultCode == Activity.RESULT_OK) {
						shouldSave = true;
						Picasso.with(getActivity()).invalidate(pictureFileTemp.getAbsoluteFile());
						Picasso.with(getActivity())
								.load(pictureFileTemp.getAbsoluteFile())
								.into(coverTarget);
					}
					dialog.dismiss();
				}

				break;
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, e.g. 2500 bytes as 1024, 1024 and 452;
	 * neither stream is closed here, so the caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

}
