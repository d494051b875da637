/*
 * Bean for the user's profile. As a CoreModel it also carries the message id that
 * NetworkOperations sets on a failure. NetworkOperations receives it from log-in, activation,
 * forgot password, the profile requests and saveProfileData, and sends it to saveProfileData and
 * uploadTwitterData. Gson reads and writes it by field name, so each field name is also its JSON
 * key, and renaming a field cuts it off from the server's value. All number fields are boxed, so a
 * key missing from the answer stays null.
 */
package com.quabevel.models;

import java.math.BigDecimal;

/**
 * The user's profile as the server sends it after log-in, activation or a profile request, and
 * as SPProvider stores it in the preferences.
 */
public class UserModel extends CoreModel {

	private Integer userId;
	private String userName;
	private String firstName;
	private String lastName;
	private String email;
	/**
	 * Kept as the text the server sends; nothing here parses it into a date.
	 */
	private String birthday;
	/**
	 * Gender travels as a number code; the codes are not defined here.
	 */
	private Integer userGender;
	/**
	 * Kept as text, so a value with leading zeros or letters stays exactly as sent.
	 */
	private String virtualCard;
	/**
	 * The name as spelled is also the JSON key, so it must match the server's key. BigDecimal
	 * keeps money amounts exact and is the type Utility.numberFormatter takes.
	 */
	private BigDecimal totalBalace;
	/**
	 * Points are whole numbers, unlike the balance.
	 */
	private Integer totalPoints;
	private String country;
	private String city;
	private Integer cityId;
	private String inviterUserName;
	private Integer inviterId;
	private Integer friendCount;
	private Integer profilePercent;
	/**
	 * 1 shows the phone number to friends, 0 hides it.
	 */
	private Integer showPhoneNumber;
	/**
	 * 1 when ads are shown on calls, 0 when switched off.
	 */
	private Integer switchValueCallAds;
	private String countryCode;
	/**
	 * Text rather than a number, so leading zeros and any plus sign survive.
	 */
	private String phoneNumber;
	/**
	 * File names only; they are joined after imgDirectory to give the address to download.
	 */
	private String profilePhotoImg;
	private String profileCoverImg;
	/**
	 * Address the profile photo and cover file names are appended to.
	 */
	private String imgDirectory;
	/**
	 * Nested object that Gson reads and writes as a JSON object under the key twitterModel; it is
	 * null when the answer has none.
	 */
	private TwitterModel twitterModel;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Integer getUserGender() {
		return userGender;
	}

	public void setUserGender(Integer userGender) {
		this.userGender = userGender;
	}

	public String getVirtualCard() {
		return virtualCard;
	}

	public void setVirtualCard(String virtualCard) {
		this.virtualCard = virtualCard;
	}

	public BigDecimal getTotalBalace() {
		return totalBalace;
	}

	public void setTotalBalace(BigDecimal totalBalace) {
		this.totalBalace = totalBalace;
	}

	public Integer getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(Integer totalPoints) {
		this.totalPoints = totalPoints;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public String getInviterUserName() {
		return inviterUserName;
	}

	public void setInviterUserName(String inviterUserName) {
		this.inviterUserName = inviterUserName;
	}

	public Integer getInviterId() {
		return inviterId;
	}

	public void setInviterId(Integer inviterId) {
		this.inviterId = inviterId;
	}

	public Integer getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(Integer friendCount) {
		this.friendCount = friendCount;
	}

	public Integer getProfilePercent() {
		return profilePercent;
	}

	public void setProfilePercent(Integer profilePercent) {
		this.profilePercent = profilePercent;
	}

	public Integer getShowPhoneNumber() {
		return showPhoneNumber;
	}

	public void setShowPhoneNumber(Integer showPhoneNumber) {
		this.showPhoneNumber = showPhoneNumber;
	}

	public Integer getSwitchValueCallAds() {
		return switchValueCallAds;
	}

	public void setSwitchValueCallAds(Integer switchValueCallAds) {
		this.switchValueCallAds = switchValueCallAds;
	}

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

	public String getProfilePhotoImg() {
		return profilePhotoImg;
	}

	public void setProfilePhotoImg(String profilePhotoImg) {
		this.profilePhotoImg = profilePhotoImg;
	}

	public String getProfileCoverImg() {
		return profileCoverImg;
	}

	public void setProfileCoverImg(String profileCoverImg) {
		this.profileCoverImg = profileCoverImg;
	}

	public String getImgDirectory() {
		return imgDirectory;
	}

	public void setImgDirectory(String imgDirectory) {
		this.imgDirectory = imgDirectory;
	}

	public TwitterModel getTwitterModel() {
		return twitterModel;
	}

	public void setTwitterModel(TwitterModel twitterModel) {
		this.twitterModel = twitterModel;
	}

}
