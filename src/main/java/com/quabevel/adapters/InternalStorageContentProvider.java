/*
 * A single file operation is served here: openFile maps a content URI to a file under getFilesDir.
 * getType answers image/jpeg for any URI, and the table methods change nothing and return null or
 * 0.
 */
package com.quabevel.adapters;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Where the camera app writes its picture when there is no external storage: the file in the
 * app's files directory named by the last path segment of the URI (the temp photo or cover
 * name UserProfileFragment chose), so the crop screen finds it at the same path.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.brimetix.manadsclient.internalstorage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the last segment of the URI counts, so CONTENT_URI plus temp.jpg opens
		// files/temp.jpg.
		File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
		// Any mode containing w, such as w, rw or wt, creates the file if it is absent and
		// truncates it, so a new picture never keeps bytes of the previous one. Other modes open
		// the file read-only and throw FileNotFoundException when it does not exist.
		if (mode.contains("w")) {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
					| ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
