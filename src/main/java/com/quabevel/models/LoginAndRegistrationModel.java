/*
 * One flat class serves several calls. Each call fills only the fields it needs and leaves the
 * rest null, while the CoreModel base supplies the token and answer fields.
 */
package com.quabevel.models;

/**
 * Request and answer of registration, activation, log-in, password and phone number changes.
 * Passwords and activation codes travel as MD5 hashes.
 */
public class LoginAndRegistrationModel extends CoreModel {

	/**
	 * Kept as text, like phoneNumber, so leading zeros or symbols are not lost.
	 */
	private String countryCode;
	private String phoneNumber;
	private String password;
	/**
	 * Kept apart from password so that one request can carry both values.
	 */
	private String newPassword;
	private String userName;
	/**
	 * A String, so any hashed or formatted value fits without conversion.
	 */
	private String activationCode;
	private String gcmRegistrationId;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getGcmRegistrationId() {
		return gcmRegistrationId;
	}

	public void setGcmRegistrationId(String gcmRegistrationId) {
		this.gcmRegistrationId = gcmRegistrationId;
	}

}
