/*
 * Pairs a date string with the list of hour entries active on it; the setter keeps the caller's
 * list itself, not a copy.
 */
package com.quabevel.models;

import java.util.List;

public class AdvertismentActiveDates {
	private String date;
	private List<AdvertismentHours> hours;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<AdvertismentHours> getHours() {
		return hours;
	}

	public void setHours(List<AdvertismentHours> hours) {
		this.hours = hours;
	}

	@Override
	public String toString() {
		return "AdvertismentActiveDates [date " + date + " hours " + hours
				+ "]";
	}
}
