/*
 * A plain holder whose fields map one to one to the ACTION_INFO columns: adsId to ADS_ID,
 * adsMethod to ADS_METHOD, and so on. Every field is a boxed Integer, so each one stays null until
 * it is set.
 */
package com.quabevel.models;

/**
 * One thing the user saw or did with an ad or news feed item, stored in the ACTION_INFO table
 * until it is uploaded. operationDate uses the yyyyMMdd form of Utility.getDateAsInt.
 */
public class ActionInfoModel {

	private Integer adsId;
	private Integer adsMethod;
	/**
	 * Held as a number rather than text, so dates compare by value and a later day is always the
	 * larger value.
	 */
	private Integer operationDate;
	private Integer actionMethod;
	private Integer adsType;

	public Integer getAdsId() {
		return adsId;
	}

	public void setAdsId(Integer adsId) {
		this.adsId = adsId;
	}

	public Integer getAdsMethod() {
		return adsMethod;
	}

	public void setAdsMethod(Integer adsMethod) {
		this.adsMethod = adsMethod;
	}

	public Integer getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(Integer operationDate) {
		this.operationDate = operationDate;
	}

	public Integer getActionMethod() {
		return actionMethod;
	}

	public void setActionMethod(Integer actionMethod) {
		this.actionMethod = actionMethod;
	}

	public Integer getAdsType() {
		return adsType;
	}

	public void setAdsType(Integer adsType) {
		this.adsType = adsType;
	}

}
