/*
 * Shows app friends in two row layouts: a full-name row when either first or last name is present,
 * and a username-only row when both are empty or null. getItemViewType picks the layout. Because
 * getViewTypeCount returns two, the list view only hands back recycled views of the same type, so
 * the holder taken from the tag matches the current row. Profile images are loaded by Picasso with
 * a default avatar placeholder.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.constants.AdapterConstants;
import com.quabevel.models.FriendsModel;
import com.quabevel.operations.Utility;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsFragmentFriendsListBaseAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<FriendsModel> models;
	private FriendsModel model;
	private ViewHolder holder;

	private class ViewHolder {
		public TextView fullName, userName, number;
		public CircularImageView photo;
	}

	public FriendsFragmentFriendsListBaseAdapter(Activity activity,
			ArrayList<FriendsModel> models) {
		this.models = models;
		this.activity = activity;
	}

	public int getCount() {
		return models.size();
	}

	public FriendsModel getItem(int index) {
		return models.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		FriendsModel item = getItem(position);
		// Example: a null first name and an empty last name give VIEW_TYPE_USERNAME, while a last
		// name alone gives VIEW_TYPE_FULLNAME.
		return (Utility.isEmptyOrNull(item.getFirstName()) && 
				Utility.isEmptyOrNull(item.getLastName())) ? AdapterConstants.VIEW_TYPE_USERNAME : AdapterConstants.VIEW_TYPE_FULLNAME;
	}

	@Override
	public int getViewTypeCount() {
		// Tells the list view how many kinds of row to keep in separate recycle pools; it matches
		// the two values getItemViewType returns.
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int viewType = getItemViewType(position);

		if (convertView == null) {
			switch (viewType) {
			case AdapterConstants.VIEW_TYPE_FULLNAME:

				view = activity
						.getLayoutInflater()
						.inflate(
								R.layout.fragment_friends_tab_friend_full_name_list_item,
								parent, false);
				break;

			case AdapterConstants.VIEW_TYPE_USERNAME:

				view = activity
						.getLayoutInflater()
						.inflate(
								R.layout.fragment_friends_tab_friend_user_name_list_item,
								parent, false);
				break;
			}
			holder = new ViewHolder();

			holder.userName = (TextView) view
					.findViewById(R.id.textViewFragmentFriendsTabFriendListEmail);

			holder.number = (TextView) view
					.findViewById(R.id.textViewFragmentFriendsTabFriendListNumber);
			holder.photo = (CircularImageView) view
					.findViewById(R.id.roundedImageViewFragmentFriendsTabFriendPhoto);

			// fullName is looked up only for the full-name layout, so it stays null in username
			// holders and is read only when viewType is full name.
			if (viewType == AdapterConstants.VIEW_TYPE_FULLNAME) {
				holder.fullName = (TextView) view
						.findViewById(R.id.textViewFragmentFriendsTabFriendListName);
			}

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		model = getItem(position);

		if (model.getUserName() != null) {
			// Usernames get an @ prefix, e.g. user1 is shown as @user1, and a null username clears
			// the field.
			holder.userName.setText("@" + model.getUserName());
		} else {
			holder.userName.setText("");
		}

		if (viewType == AdapterConstants.VIEW_TYPE_FULLNAME) {
			holder.fullName.setText(Utility.fullNameMaker(model.getFirstName(),
					model.getLastName()));
		}

		if (model.getPhoneNumber() != null) {
			holder.number.setText(model.getPhoneNumber());
		} else {
			holder.number.setText("");
		}

		// Picasso is called on every bind, recycled rows included, so the placeholder shows until
		// this row's image arrives.
		Picasso.with(activity).load(model.getProfileImageUrl())
				.placeholder(R.drawable.avatar_default)
				.into(holder.photo);

		return view;
	}

}
