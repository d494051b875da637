/*
 * Carries a list of RatingInviteModel entries in topInviteRatingList plus one separate
 * RatingInviteModel in userRatingObj, on top of the CoreModel fields; both are stored by reference
 * with no link between them.
 */
package com.quabevel.models;

import java.util.ArrayList;

public class RatingInviteModelArrayList extends CoreModel {

	private ArrayList<RatingInviteModel> topInviteRatingList;
	private RatingInviteModel userRatingObj;

	public ArrayList<RatingInviteModel> getTopInviteRatingList() {
		return topInviteRatingList;
	}

	public void setTopInviteRatingList(
			ArrayList<RatingInviteModel> topInviteRatingList) {
		this.topInviteRatingList = topInviteRatingList;
	}

	public RatingInviteModel getUserRatingObj() {
		return userRatingObj;
	}

	public void setUserRatingObj(RatingInviteModel userRatingObj) {
		this.userRatingObj = userRatingObj;
	}
}
