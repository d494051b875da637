/*
 * The class extends CoreModel, so one upload request carries the token and app fields along with
 * the list. The list is null until it is set.
 */
package com.quabevel.models;

import java.util.ArrayList;

/**
 * The stored user actions sent to the server in one upload.
 */
public class ActionInfoModelArrayList extends CoreModel {

	private ArrayList<ActionInfoModel> actionInfoList;

	public ArrayList<ActionInfoModel> getActionInfoList() {
		return actionInfoList;
	}

	public void setActionInfoList(ArrayList<ActionInfoModel> actionInfoList) {
		this.actionInfoList = actionInfoList;
	}

}
