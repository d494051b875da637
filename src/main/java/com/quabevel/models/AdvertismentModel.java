/*
 * Carries one advertisement's data: codes for method, status, type and priority, display counts,
 * campaign bounds, per-date active hours, and a category, title, description, sponsored flag and
 * image URL. It is a plain holder with getters and setters and no validation. It is wrapped by
 * LocalAdvertismentModel and listed in AdvertismentModelArrayList.
 */
package com.quabevel.models;

import java.util.List;

public class AdvertismentModel {

	/**
	 * The boxed Integer fields stay null until set, so callers must null-check before unboxing.
	 */
	private Integer id;
	/**
	 * The phone state listener compares this against the impression and action method constants to
	 * pick which service runs when an answered call ends.
	 */
	private Integer method;
	private Integer status;
	private Integer type;
	private Integer priority;
	private Integer dailyAdvertiseCount;
	private Integer totalAdvertiseCount;
	/**
	 * A primitive, so unlike the boxed fields it reads as zero when never set.
	 */
	private int actionMethodType;
	private String actionMethodData;
	private Integer campaignStartDate;
	private Integer campaignEndDate;

	/**
	 * Each entry holds one date and its active hours; the setter stores the given list by
	 * reference.
	 */
	private List<AdvertismentActiveDates> adsActiveDates;

	private String category;
	private String title;
	private String description;
	private Integer isSponsored;
	private String adsImgUrl;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMethod() {
		return method;
	}

	public void setMethod(Integer method) {
		this.method = method;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getDailyAdvertiseCount() {
		return dailyAdvertiseCount;
	}

	public void setDailyAdvertiseCount(Integer dailyAdvertiseCount) {
		this.dailyAdvertiseCount = dailyAdvertiseCount;
	}

	public int getActionMethodType() {
		return actionMethodType;
	}

	public void setActionMethodType(int actionMethodType) {
		this.actionMethodType = actionMethodType;
	}

	public String getActionMethodData() {
		return actionMethodData;
	}

	public void setActionMethodData(String actionMethodData) {
		this.actionMethodData = actionMethodData;
	}

	public Integer getCampaignStartDate() {
		return campaignStartDate;
	}

	public void setCampaignStartDate(Integer campaignStartDate) {
		this.campaignStartDate = campaignStartDate;
	}

	public Integer getCampaignEndDate() {
		return campaignEndDate;
	}

	public void setCampaignEndDate(Integer campaignEndDate) {
		this.campaignEndDate = campaignEndDate;
	}

	public List<AdvertismentActiveDates> getAdsActiveDates() {
		return adsActiveDates;
	}

	public void setAdsActiveDates(
			List<AdvertismentActiveDates> adsActiveDates) {
		this.adsActiveDates = adsActiveDates;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getIsSponsored() {
		return isSponsored;
	}

	public void setIsSponsored(Integer isSponsored) {
		this.isSponsored = isSponsored;
	}

	public String getAdsImgUrl() {
		return adsImgUrl;
	}

	public void setAdsImgUrl(String adsImgUrl) {
		this.adsImgUrl = adsImgUrl;
	}

	public Integer getTotalAdvertiseCount() {
		return totalAdvertiseCount;
	}

	public void setTotalAdvertiseCount(Integer totalAdvertiseCount) {
		this.totalAdvertiseCount = totalAdvertiseCount;
	}

	/**
	 * Prints every field, with the active-dates list shown through each entry's own toString.
	 */
	@Override
	public String toString() {
		return "AdvertismentModel [id=" + id + ", method=" + method
				+ ", status=" + status + ", type=" + type + ", priority="
				+ priority + ", dailyAdvertiseCount=" + dailyAdvertiseCount
				+ ", totalAdvertiseCount=" + totalAdvertiseCount
				+ ", actionMethodType=" + actionMethodType
				+ ", actionMethodData=" + actionMethodData
				+ ", campaignStartDate=" + campaignStartDate
				+ ", campaignEndDate=" + campaignEndDate + ", adsActiveDates="
				+ adsActiveDates + ", category=" + category + ", title=" + title
				+ ", description=" + description + ", isSponsored="
				+ isSponsored + ", adsImgUrl=" + adsImgUrl + "]";
	}


}
