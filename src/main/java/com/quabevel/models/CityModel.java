/*
 * A read-only holder with no setters. UserInformationDetails matches cityId with equals and uses
 * city as the spinner text.
 */
package com.quabevel.models;

/**
 * One city the user can choose in the personal information; the fields carry UserModel's names
 * (cityId, city).
 */
public class CityModel {

	private Integer cityId;
	private String city;

	public Integer getCityId() {
		return cityId;
	}

	public String getCity() {
		return city;
	}

}
