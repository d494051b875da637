/*
 * Holds an incoming number, an ad bitmap and the chosen ad's id. selectedAdsId is a primitive, so
 * it cannot hold null and reads zero until set.
 */
package com.quabevel.models;

import android.graphics.Bitmap;

public class CallerModel {
	private String incomingNumber;
	private Bitmap adsContent;
	private int selectedAdsId;
	public int getSelectedAdsId() {
		return selectedAdsId;
	}
	public void setSelectedAdsId(int selectedAdsId) {
		this.selectedAdsId = selectedAdsId;
	}
	public String getIncomingNumber() {
		return incomingNumber;
	}
	public void setIncomingNumber(String incomingNumber) {
		this.incomingNumber = incomingNumber;
	}
	public Bitmap getAdsContent() {
		return adsContent;
	}
	public void setAdsContent(Bitmap adsContent) {
		this.adsContent = adsContent;
	}
}
