/*
 * Holds one lazily created, process-wide object through which screens hand each other the selected
 * ad, news item, friend and contact lists, cash-out and rating models and an Activity. Each getter
 * returns the same reference last passed to its setter, or null before any set. Only creation of
 * the instance is synchronized; the fields are not.
 */
package com.quabevel.operations;

import android.app.Activity;

import com.quabevel.models.CashOutMoneyModel;
import com.quabevel.models.CashOutPointModel;
import com.quabevel.models.ContactsModel;
import com.quabevel.models.FriendsModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.models.NewsFeedModel;
import com.quabevel.models.RatingInviteModelArrayList;
import com.quabevel.models.RatingPointModelArrayList;

import java.util.ArrayList;
import java.util.List;

//this variable for managing and pass selected object between screens
public class AppInstance {

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built object, so a
	 * thread that sees a non-null instance can skip the lock safely.
	 */
	private volatile static AppInstance instance;
	private LocalAdvertismentModel selectedAds;
	private NewsFeedModel selectedNewsFeedModel;
	private ArrayList<FriendsModel> friendModels;
	private ArrayList<ContactsModel> contactModels;
	private CashOutMoneyModel cashOutMoneyModel;
	private CashOutPointModel cashOutPointModel;
	private RatingPointModelArrayList ratingPointModelArrayList;
	private RatingInviteModelArrayList ratingInviteModelArrayList;
	/**
	 * The stored Activity stays reachable from this long-lived instance until it is replaced or
	 * set to null.
	 */
	private Activity activity;

	public static AppInstance getInstance () {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// creating an instance.
			synchronized (AppInstance.class) {
				if (instance == null) {
					instance = new AppInstance();
				}
			}
		}
		return instance;
	}

	public LocalAdvertismentModel getSelectedAds () {
		return selectedAds;
	}

	public void setSelectedAds (LocalAdvertismentModel selectedAds) {
		this.selectedAds = selectedAds;
	}

	public ArrayList<FriendsModel> getFriendModels () {
		return friendModels;
	}

	public void setFriendsModels (ArrayList<FriendsModel> friendModels) {
		this.friendModels = friendModels;
	}

	/**
	 * Declared as List while the setter takes ArrayList, so callers get only List operations
	 * without a cast.
	 */
	public List<ContactsModel> getContactModels () {
		return contactModels;
	}

	public void setContactModels (ArrayList<ContactsModel> contactModels) {
		this.contactModels = contactModels;
	}

	public CashOutMoneyModel getCashOutMoneyModel () {
		return cashOutMoneyModel;
	}

	public void setCashOutMoneyModel (CashOutMoneyModel cashOutMoneyModel) {
		this.cashOutMoneyModel = cashOutMoneyModel;
	}

	public CashOutPointModel getCashOutPointModel () {
		return cashOutPointModel;
	}

	public void setCashOutPointModel (CashOutPointModel cashOutPointModel) {
		this.cashOutPointModel = cashOutPointModel;
	}

	public NewsFeedModel getSelectedNewsFeedModel () {
		return selectedNewsFeedModel;
	}

	public void setSelectedNewsFeedModel (NewsFeedModel selectedNewsFeedModel) {
		this.selectedNewsFeedModel = selectedNewsFeedModel;
	}

	public RatingPointModelArrayList getRatingPointModelArrayList () {
		return ratingPointModelArrayList;
	}

	public void setRatingPointModelArrayList (RatingPointModelArrayList ratingPointModelArrayList) {
		this.ratingPointModelArrayList = ratingPointModelArrayList;
	}

	public RatingInviteModelArrayList getRatingInviteModelArrayList () {
		return ratingInviteModelArrayList;
	}

	public void setRatingInviteModelArrayList (RatingInviteModelArrayList ratingInviteModelArrayList) {
		this.ratingInviteModelArrayList = ratingInviteModelArrayList;
	}

	public Activity getActivity () {
		return activity;
	}

	public void setActivity (Activity activity) {
		this.activity = activity;
	}

}
