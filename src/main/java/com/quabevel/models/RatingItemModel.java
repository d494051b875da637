/*
 * Plain bean for one row of the points ranking: a user's id, user name, first and last name,
 * points and place number. Gson fills it from the server's JSON by field name.
 */
package com.quabevel.models;

/**
 * One row of the points ranking.
 */
public class RatingItemModel {

	/**
	 * All number fields are boxed, so a key the JSON leaves out stays null rather than 0.
	 */
	private Integer userId;
	private String userName;
	private String firstName;
	private String lastName;
	private Integer point;
	private Integer ratingNumber;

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

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public Integer getRatingNumber() {
		return ratingNumber;
	}

	public void setRatingNumber(Integer ratingNumber) {
		this.ratingNumber = ratingNumber;
	}

}
