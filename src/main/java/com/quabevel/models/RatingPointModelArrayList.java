/*
 * Holds a list of RatingItemModel entries plus one separate RatingItemModel in userRatingObj, on
 * top of the CoreModel fields, both kept by reference.
 */
package com.quabevel.models;

import java.util.ArrayList;

public class RatingPointModelArrayList extends CoreModel {
	
	private ArrayList<RatingItemModel> topPointRatingList;
	private RatingItemModel userRatingObj;

	public ArrayList<RatingItemModel> getTopPointRatingList() {
		return topPointRatingList;
	}

	public void setTopPointRatingList(ArrayList<RatingItemModel> topPointRatingList) {
		this.topPointRatingList = topPointRatingList;
	}

	public RatingItemModel getUserRatingObj() {
		return userRatingObj;
	}

	public void setUserRatingObj(RatingItemModel userRatingObj) {
		this.userRatingObj = userRatingObj;
	}

	/**
	 * Output for the list and the single entry depends on RatingItemModel's own toString; a null
	 * list or entry prints as null.
	 */
	@Override
	public String toString() {
		return "RatingPointModelArrayList [topPointRatingList="
				+ topPointRatingList + ", userRatingObj=" + userRatingObj + "]";
	}
}
