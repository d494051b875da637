/*
 * Wraps an advertisement with two integer flags for local use. The phone state listener reads this
 * wrapper from AppInstance and null-checks both it and the inner model before acting.
 */
package com.quabevel.models;

public class LocalAdvertismentModel {
	/**
	 * May be null; the phone state listener checks it before reading the ad method.
	 */
	private AdvertismentModel advertismentModel;
	/** 1 for  true, 0 for false*/
	private int isInstalledAdsContent;
	/** 1 for  true, 0 for false*/
	private int hasSpecialDate; 
	public int getHasSpecialDate() {
		return hasSpecialDate;
	}
	public void setHasSpecialDate(int hasSpecialDate) {
		this.hasSpecialDate = hasSpecialDate;
	}
	public int getIsInstalledAdsContent() {
		return isInstalledAdsContent;
	}
	public void setIsInstalledAdsContent(int isInstalledAdsContent) {
		this.isInstalledAdsContent = isInstalledAdsContent;
	}
	public AdvertismentModel getAdvertismentModel() {
		return advertismentModel;
	}
	public void setAdvertismentModel(AdvertismentModel advertismentModel) {
		this.advertismentModel = advertismentModel;
	}
}
