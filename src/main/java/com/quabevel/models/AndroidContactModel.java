/*
 * A plain holder of a contact's name, number and photo, filled from the phone's contacts.
 */
package com.quabevel.models;

import android.graphics.Bitmap;

/**
 * The name, number and photo of a phone contact; a field stays null when the contact lacks it.
 */
public class AndroidContactModel {

	/**
	 * A decoded Bitmap held in memory, unlike ContactsModel, which keeps the photo as a URI
	 * string.
	 */
	private Bitmap bitmap;
	private String name;
	private String number;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
