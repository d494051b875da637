/*
 * Groups one activity entry: a status code plus slots for a friend, cash-out or cash-back detail
 * object, with a toString that prints all four for logging.
 */
package com.quabevel.models;

public class ActivityModel {

	/**
	 * Boxed, so an unset status reads as null rather than zero.
	 */
	private Integer activityStatus;

	/**
	 * The three detail objects are independent fields; nothing here ties which one is filled to
	 * the status.
	 */
	private ActivityFriendModel activityFriendModelObj;
	
	private ActivityCashOutModel activityCashOutModelObj;
	
	private ActivityCashBackModel activityCashBackModelObj;

	public Integer getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(Integer activityStatus) {
		this.activityStatus = activityStatus;
	}

	public ActivityFriendModel getActivityFriendModelObj() {
		return activityFriendModelObj;
	}

	public void setActivityFriendModelObj(ActivityFriendModel activityFriendModelObj) {
		this.activityFriendModelObj = activityFriendModelObj;
	}

	public ActivityCashOutModel getActivityCashOutModelObj() {
		return activityCashOutModelObj;
	}

	public void setActivityCashOutModelObj(
			ActivityCashOutModel activityCashOutModelObj) {
		this.activityCashOutModelObj = activityCashOutModelObj;
	}
	
	

	public ActivityCashBackModel getActivityCashBackModelObj() {
		return activityCashBackModelObj;
	}

	public void setActivityCashBackModelObj(
			ActivityCashBackModel activityCashBackModelObj) {
		this.activityCashBackModelObj = activityCashBackModelObj;
	}

	/**
	 * Null fields print as the word null; nested objects print through their own toString.
	 */
	@Override
	public String toString() {
		return "ActivityModel [activityStatus=" + activityStatus
				+ ", activityFriendModelObj=" + activityFriendModelObj
				+ ", activityCashOutModelObj=" + activityCashOutModelObj
				+ ", activityCashBackModelObj=" + activityCashBackModelObj
				+ "]";
	}

	

}
