/*
 * A plain holder of two strings. countryCode is text, not a number, so leading zeros or symbols
 * are kept.
 */
package com.quabevel.models;

/**
 * One row of the country code list: the country name and its calling code.
 */
public class CountryCodeModel {

	private String countryName;
	private String countryCode;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

}
