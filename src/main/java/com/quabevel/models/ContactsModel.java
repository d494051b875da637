/*
 * A plain holder for one row of the invite list. Number and name are kept as text, and the photo
 * is kept as a URI string, not an image.
 */
package com.quabevel.models;

/**
 * One phone contact in the invite list; photo is the contact's photo URI as a string.
 */
public class ContactsModel {

	private String number;
	private String name;
	private String photo;
	/**
	 * A primitive boolean, so a new row starts as false. Its getter is getCheckbox rather than
	 * isCheckbox.
	 */
	private boolean checkbox;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean getCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}

}
