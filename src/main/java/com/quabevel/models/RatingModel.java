/*
 * Holds a list of T entries plus one separate T value on top of CoreModel, so one class serves any
 * entry type.
 */
package com.quabevel.models;

import java.util.List;

public class RatingModel<T> extends CoreModel {

	private List<T> ratingList;
	private T userRating;

	public List<T> getRatingList() {
		return ratingList;
	}

	public void setRatingList(List<T> ratingList) {
		this.ratingList = ratingList;
	}

	public T getUserRating() {
		return userRating;
	}

	public void setUserRating(T userRating) {
		this.userRating = userRating;
	}

	/**
	 * Prints the list and four values inherited from CoreModel, but not userRating.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("RatingModel ")
				.append("[getRatingList ").append(getRatingList())
				.append(" getAppSignature ").append(getAppSignature())
				.append(" getMessage ").append(getMessage())
				.append(" getMessageId ").append(getMessageId())
				.append(" getToken ").append(getToken()).append("]").toString();
	}

}
