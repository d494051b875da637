/*
 * A plain holder of a user's names and two boxed numbers, invitedCount and ratingNumber. Each
 * field stays null until it is set.
 */
package com.quabevel.models;

/**
 * One row of the invites ranking.
 */
public class RatingInviteModel {

	private String userName;
	private String firstName;
	private String lastName;
	/**
	 * Both numbers are boxed, so a row without them reads null, and code that unboxes them needs a
	 * value first.
	 */
	private Integer invitedCount;
	private Integer ratingNumber;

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

	public Integer getInvitedCount() {
		return invitedCount;
	}

	public void setInvitedCount(Integer invitedCount) {
		this.invitedCount = invitedCount;
	}

	public Integer getRatingNumber() {
		return ratingNumber;
	}

	public void setRatingNumber(Integer ratingNumber) {
		this.ratingNumber = ratingNumber;
	}

}
