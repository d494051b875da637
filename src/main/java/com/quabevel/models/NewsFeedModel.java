/*
 * Carries the data for one news feed entry, such as identifiers, numeric codes, scheduling values,
 * text, image references, category and channel details, a page link and an impression count. Every
 * field is a boxed Integer or a String that starts null and is only stored and returned by its
 * getter and setter pair, with no validation, defaults or derived values. toString lists every
 * field by name for logging or debugging.
 */
package com.quabevel.models;

public class NewsFeedModel {
	/**
	 * Identifiers and codes are boxed Integers, so any of them may be null; code that unboxes one,
	 * as in getStatus() == 1, throws NullPointerException when the value was never set.
	 */
	private Integer newsfeedId;
	private Integer companyId;
	private String newsfeedName;
	/**
	 * method, status, type, actionMethodType and the other Integer codes are stored exactly as
	 * given; no range or allowed set of values is enforced here.
	 */
	private Integer method;
	private Integer status;
	private Integer type;
	private Integer priority;
	private Integer dailyAdvertiseCount;
	private Integer actionMethodType;
	private String actionMethodData;
	/**
	 * Start and end are plain Integers: nothing here converts them to a date, fixes a unit, or
	 * checks that the start comes before the end.
	 */
	private Integer newsfeedStartDate;
	private Integer newsfeedEndDate;
	/**
	 * categoryName and chanalName are separate fields from catigoryName and chanelName further
	 * down; setting one never changes the other, so a reader must use the same getter the data was
	 * filled through.
	 */
	private String categoryName;
	private String chanalName;
	private String title;
	private String description;
	/**
	 * Kept as an Integer rather than a boolean, so it can be null or any int value, and each
	 * caller decides which values it treats as set.
	 */
	private Integer isSponsored;
	private String shortDesc;
	/**
	 * The image URL and the middle and large image names are three independent strings; none is
	 * built from another here.
	 */
	private String newsFeedImgUrl;
	private String middleImgName;
	private String largeImgName;
	private String text;
	private String chanelName;
	private Integer chanelId;
	private String catigoryName;
	private Integer catigoryId;
	private String pageLink;

	/**
	 * Boxed like the other counters, so it is null until set, and incrementing it needs a null
	 * check before unboxing.
	 */
	private Integer impressionCount;

	public Integer getNewsfeedId() {
		return newsfeedId;
	}

	public void setNewsfeedId(Integer newsfeedId) {
		this.newsfeedId = newsfeedId;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getNewsfeedName() {
		return newsfeedName;
	}

	public void setNewsfeedName(String newsfeedName) {
		this.newsfeedName = newsfeedName;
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

	public Integer getActionMethodType() {
		return actionMethodType;
	}

	public void setActionMethodType(Integer actionMethodType) {
		this.actionMethodType = actionMethodType;
	}

	public String getActionMethodData() {
		return actionMethodData;
	}

	public void setActionMethodData(String actionMethodData) {
		this.actionMethodData = actionMethodData;
	}

	public Integer getNewsfeedStartDate() {
		return newsfeedStartDate;
	}

	public void setNewsfeedStartDate(Integer newsfeedStartDate) {
		this.newsfeedStartDate = newsfeedStartDate;
	}

	public Integer getNewsfeedEndDate() {
		return newsfeedEndDate;
	}

	public void setNewsfeedEndDate(Integer newsfeedEndDate) {
		this.newsfeedEndDate = newsfeedEndDate;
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

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getNewsFeedImgUrl() {
		return newsFeedImgUrl;
	}

	public void setNewsFeedImgUrl(String newsFeedImgUrl) {
		this.newsFeedImgUrl = newsFeedImgUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getChanelName() {
		return chanelName;
	}

	public void setChanelName(String chanelName) {
		this.chanelName = chanelName;
	}

	public Integer getChanelId() {
		return chanelId;
	}

	public void setChanelId(Integer chanelId) {
		this.chanelId = chanelId;
	}

	public String getCatigoryName() {
		return catigoryName;
	}

	public void setCatigoryName(String catigoryName) {
		this.catigoryName = catigoryName;
	}

	public Integer getCatigoryId() {
		return catigoryId;
	}

	public void setCatigoryId(Integer catigoryId) {
		this.catigoryId = catigoryId;
	}

	public String getPageLink() {
		return pageLink;
	}

	public void setPageLink(String pageLink) {
		this.pageLink = pageLink;
	}

	public String getMiddleImgName() {
		return middleImgName;
	}

	public void setMiddleImgName(String middleImgName) {
		this.middleImgName = middleImgName;
	}

	public String getLargeImgName() {
		return largeImgName;
	}

	public void setLargeImgName(String largeImgName) {
		this.largeImgName = largeImgName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getChanalName() {
		return chanalName;
	}

	public void setChanalName(String chanalName) {
		this.chanalName = chanalName;
	}

	public Integer getImpressionCount() {
		return impressionCount;
	}

	public void setImpressionCount(Integer impressionCount) {
		this.impressionCount = impressionCount;
	}

	/**
	 * Concatenates all 28 fields in declaration order; a null field prints as the text null rather
	 * than throwing, so this works on a partly filled model.
	 */
	@Override
	public String toString() {
		return "NewsFeedModel [newsfeedId=" + newsfeedId + ", companyId="
				+ companyId + ", newsfeedName=" + newsfeedName + ", method="
				+ method + ", status=" + status + ", type=" + type
				+ ", priority=" + priority + ", dailyAdvertiseCount="
				+ dailyAdvertiseCount + ", actionMethodType="
				+ actionMethodType + ", actionMethodData=" + actionMethodData
				+ ", newsfeedStartDate=" + newsfeedStartDate
				+ ", newsfeedEndDate=" + newsfeedEndDate + ", categoryName="
				+ categoryName + ", chanalName=" + chanalName + ", title="
				+ title + ", description=" + description + ", isSponsored="
				+ isSponsored + ", shortDesc=" + shortDesc
				+ ", newsFeedImgUrl=" + newsFeedImgUrl + ", middleImgName="
				+ middleImgName + ", largeImgName=" + largeImgName + ", text="
				+ text + ", chanelName=" + chanelName + ", chanelId="
				+ chanelId + ", catigoryName=" + catigoryName + ", catigoryId="
				+ catigoryId + ", pageLink=" + pageLink
				+ ", impressionCount=" + impressionCount + "]";
	}

}
