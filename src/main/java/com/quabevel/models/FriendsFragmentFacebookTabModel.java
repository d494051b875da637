/*
 * A plain holder like ContactsModel but without a number. The photo is a string, and the checkbox
 * flag starts as false.
 */
package com.quabevel.models;

/**
 * One Facebook friend in the invite list.
 */
public class FriendsFragmentFacebookTabModel {

	private String name;
	private String photo;
	private boolean checkbox;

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
