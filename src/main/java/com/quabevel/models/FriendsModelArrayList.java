/*
 * Response model extending CoreModel that carries a list of friends.
 */
package com.quabevel.models;

import java.util.ArrayList;

public class FriendsModelArrayList extends CoreModel {

	private ArrayList<FriendsModel> friendList;

	public ArrayList<FriendsModel> getFriendList() {
		return friendList;
	}

	public void setFriendList(ArrayList<FriendsModel> friendList) {
		this.friendList = friendList;
	}

}
