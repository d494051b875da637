/*
 * The class extends CoreModel, so each page arrives with messageId and message; activityList stays
 * null until it is set.
 */
package com.quabevel.models;

import java.util.ArrayList;

/**
 * Answer carrying a page of profile activity rows.
 */
public class ActivityModelArrayList extends CoreModel {

	private ArrayList<ActivityModel> activityList;

	public ArrayList<ActivityModel> getActivityList() {
		return activityList;
	}

	public void setActivityList(ArrayList<ActivityModel> activityList) {
		this.activityList = activityList;
	}

}
