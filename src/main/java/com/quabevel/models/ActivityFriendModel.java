/*
 * A plain holder. userId is boxed and may be null, and operationDateStr keeps the date as text, so
 * nothing here parses it.
 */
package com.quabevel.models;

/**
 * Activity row about a friend of the user.
 */
public class ActivityFriendModel {

	/**
	 * userId, userName, firstName and lastName carry the same names as the fields of FriendsModel,
	 * so a user is described the same way in both.
	 */
	private Integer userId;
	private String userName;
	private String firstName;
	private String lastName;
	private String operationDateStr;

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

	public String getOperationDateStr() {
		return operationDateStr;
	}

	public void setOperationDateStr(String operationDateStr) {
		this.operationDateStr = operationDateStr;
	}

}
