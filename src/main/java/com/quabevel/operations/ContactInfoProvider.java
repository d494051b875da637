/*
 * Looks up a phone number in the device contacts. The result is an AndroidContactModel with the
 * stored name, the number in the form the contact keeps it, and the contact photo as a bitmap. The
 * query needs the platform's read-contacts permission; the Activity only supplies the content
 * resolver.
 */
package com.quabevel.operations;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quabevel.models.AndroidContactModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks a caller up in the phone's contacts.
 */
public class ContactInfoProvider {

	private Activity activity;

	public ContactInfoProvider(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The number stays the one given when no contact has it; the name and photo stay null when
	 * no contact has them. An empty or unknown number (a private caller) is not looked up.
	 */
	public AndroidContactModel findContactInfoByNumber(String number) {
		AndroidContactModel androidContactModel = new AndroidContactModel();
		androidContactModel.setNumber(number);

		if (Utility.isEmptyOrNull(number)) {
			return androidContactModel;
		}

		// PhoneLookup matches the number however the contact has it formatted. Encoding keeps a
		// "+" or "#" from breaking the path.
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		// The order of the projection fixes the column indexes read below: 0 is the id, 1 the
		// name, 2 the number.
		Cursor cursor = activity.getContentResolver().query(lookupUri, new String[] {
				ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.NUMBER }, null, null, null);

		if (cursor != null) {
			// Only the first matching contact is used when several share the number.
			if (cursor.moveToFirst()) {
				androidContactModel.setName(cursor.getString(1));
				androidContactModel.setNumber(cursor.getString(2));

				InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(
						activity.getContentResolver(),
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)));
				if (photoStream != null) {
					androidContactModel.setBitmap(BitmapFactory.decodeStream(photoStream));
					try {
						photoStream.close();
					} catch (IOException e) {
					}
				}
			}
			cursor.close();
		}

		return androidContactModel;
	}

}
