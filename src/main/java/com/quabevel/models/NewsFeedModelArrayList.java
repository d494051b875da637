/*
 * Wraps a list of news feed entries in a CoreModel subtype; the list is kept by reference, so
 * changes a caller makes to it show here.
 */
package com.quabevel.models;

import java.util.ArrayList;

public class NewsFeedModelArrayList extends CoreModel {
	private ArrayList<NewsFeedModel> newsFedList;

	public ArrayList<NewsFeedModel> getNewsFedList() {
		return newsFedList;
	}

	public void setNewsFedList(ArrayList<NewsFeedModel> newsFedList) {
		this.newsFedList = newsFedList;
	}

	@Override
	public String toString() {
		return "NewsFeedModelArrayList [newsFedList=" + newsFedList + "]";
	}

}
