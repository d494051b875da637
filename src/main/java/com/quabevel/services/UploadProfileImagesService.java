/*
 * Uploads the user's profile photo and cover image when each has a stored path and its sync flag
 * is still undone. Both go through uploadUserPhoto with the same token-bearing CoreModel and are
 * told apart by a request code read from string resources. A flag is set to done only when the
 * reply carries the success message id, so a failed upload is tried again on the next run.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class UploadProfileImagesService extends IntentService {

	public UploadProfileImagesService() {
		super("");
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public UploadProfileImagesService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Log.d("testA", "Start to download UploadProfileImageService");
			SharedPreferences _sharedPreferences = getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL),
					Context.MODE_PRIVATE);
			// Carries only the token and is shared by both uploads.
			CoreModel _coreModel = new CoreModel();

			_coreModel
					.setToken(_sharedPreferences.getString(
							getResources().getString(R.string._SP_TOKEN), null));

			String userPhotoUrlString = _sharedPreferences
					.getString(getResources()
							.getString(R.string._SP_USER_PHOTO), null);
			// A missing status counts as undone, so a newly stored image is uploaded on the next
			// run.
			int userPhotoSyncStatus = _sharedPreferences
					.getInt(getResources().getString(
							R.string._SP_USER_PHOTO_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_UNDONE);

			String userCoverUrlString = _sharedPreferences
					.getString(getResources().getString(
							R.string._SP_USER_COVER), null);
			int userCoverSyncStatus = _sharedPreferences
					.getInt(getResources().getString(
							R.string._SP_USER_COVER_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_UNDONE);

			NetworkOperations _networkOperations = new NetworkOperations(
					getApplicationContext());

			// An image with no stored path is skipped, whatever its flag says.
			if (userPhotoUrlString != null && userPhotoSyncStatus == BusinessConstants.SYNCH_STATUS_UNDONE) {

				// Utility.getOuputProfileImageFile turns the stored value into a file. The request
				// code string must parse as an integer.
				CoreModel _resultCoreModel = _networkOperations.uploadUserPhoto(
						_coreModel, Utility.getOuputProfileImageFile(
								getApplicationContext(), userPhotoUrlString),
						Integer.parseInt(getResources().getString(
								R.string._REQUEST_CHANGE_USER_PHOTO)));
				Log.d("result", String.valueOf(_resultCoreModel));
				if (_resultCoreModel != null) {
					if (_resultCoreModel.getMessageId() != null) {
						if (_resultCoreModel.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
							_sharedPreferences
									.edit()
									.putInt(getResources()
											.getString(
													R.string._SP_USER_PHOTO_SYNC_STATUS),
											BusinessConstants.SYNCH_STATUS_DONE).commit();
						}
					}
				}
			}

			// Runs regardless of the photo result. A failed photo upload followed by a successful
			// cover upload leaves the photo flag undone and marks the cover done.
			if (userCoverUrlString != null && userCoverSyncStatus == BusinessConstants.SYNCH_STATUS_UNDONE) {
				CoreModel _resultCoreModel = _networkOperations.uploadUserPhoto(
						_coreModel, Utility.getOuputProfileImageFile(
								getApplicationContext(), userCoverUrlString),
						Integer.parseInt(getResources().getString(
								R.string._REQUEST_CHANGE_USER_COVER)));
				if (_resultCoreModel != null) {
					if (_resultCoreModel.getMessageId() != null) {
						if (_resultCoreModel.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
							_sharedPreferences
									.edit()
									.putInt(getResources()
											.getString(
													R.string._SP_USER_COVER_SYNC_STATUS),
											BusinessConstants.SYNCH_STATUS_DONE).commit();
						}
					}
				}
			}

			// An exception above, such as one from the photo upload, skips the cover upload; the
			// catch then stops the service.
			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}

	}
}
