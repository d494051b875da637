/*
 * A plain holder for one friend row. userId is a boxed number and the other fields are strings,
 * each of which stays null until it is set.
 */
package com.quabevel.models;

/**
 * One friend in the friend list.
 */
public class FriendsModel {

	private Integer userId;
	private String userName;
	private String firstName;
	private String lastName;
	/**
	 * Kept as text, so formatting characters and leading zeros survive.
	 */
	private String phoneNumber;
	/**
	 * Holds only an address; no image data is kept in this model.
	 */
	private String profileImageUrl;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

}
