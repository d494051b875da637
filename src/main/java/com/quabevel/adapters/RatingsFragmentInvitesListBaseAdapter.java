/*
 * Shows the invite ranking, drawing each entry with one of two layouts chosen by its names. Rows
 * are recycled through a ViewHolder stored as the view's tag. getItemViewType picks the layout,
 * and getViewTypeCount tells the list there are two, so recycled views come back only for a
 * matching type. getView binds name, invite count, user name and rank, and hides entries without a
 * rating number.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.constants.AdapterConstants;
import com.quabevel.models.RatingInviteModel;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class RatingsFragmentInvitesListBaseAdapter extends BaseAdapter {

	private ArrayList<RatingInviteModel> invitesList;
	private RatingInviteModel model;
	private ViewHolder holder;
	private Activity activity;

	public RatingsFragmentInvitesListBaseAdapter(Activity activity,
			ArrayList<RatingInviteModel> invitesList) {
		super();
		this.invitesList = invitesList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return invitesList.size();
	}

	@Override
	public RatingInviteModel getItem(int index) {
		return invitesList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 0: row with full name, 1: row with user name only
	@Override
	public int getItemViewType(int position) {
		RatingInviteModel item = getItem(position);
		// The user-name layout is used only when Utility.isEmptyOrNull holds for both names; if
		// either name fails that test the full-name layout is used.
		if (Utility.isEmptyOrNull(item.getFirstName())
				&& Utility.isEmptyOrNull(item.getLastName()))
			return AdapterConstants.VIEW_TYPE_USERNAME;
		return AdapterConstants.VIEW_TYPE_FULLNAME;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, so the list keeps
		// separate recycle pools for the two layouts.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int viewType = getItemViewType(position);
		if (convertView == null) {

			switch (viewType) {
			case AdapterConstants.VIEW_TYPE_FULLNAME:
				view = activity
						.getLayoutInflater()
						.inflate(
								R.layout.fragment_ratings_tab_invites_full_name_list_item,
								parent, false);
				break;
			case AdapterConstants.VIEW_TYPE_USERNAME:
				view = activity
						.getLayoutInflater()
						.inflate(
								R.layout.fragment_ratings_tab_invites_user_name_list_item,
								parent, false);
				break;
			}

			holder = new ViewHolder();
			holder.invitedCount = (TextView) view
					.findViewById(R.id.textViewFragmentRatingsTabInvitesListItemInvitedCount);
			holder.userName = (TextView) view
					.findViewById(R.id.textViewFragmentRatingsTabInvitesListItemUserName);
			holder.ratings = (TextView) view
					.findViewById(R.id.textViewFragmentRatingsTabInvitesListItemRatings);

			// Only the full-name layout gets a name view; in the user-name layout holder.name
			// stays null, which is why binding checks the view type again.
			if (viewType == AdapterConstants.VIEW_TYPE_FULLNAME)
				holder.name = (TextView) view
						.findViewById(R.id.textViewFragmentRatingsTabInvitesListItemName);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		model = getItem(position);
		if (model.getRatingNumber() != null) {
			view.setVisibility(View.VISIBLE);

			if (viewType == AdapterConstants.VIEW_TYPE_FULLNAME)
				holder.name.setText(Utility.fullNameMaker(model.getFirstName(),
						model.getLastName()));
			if (model.getInvitedCount() != null) {
				// The count is converted to a string and passed to Utility.numberFormatter with
				// the pattern "###,##0.00"; a null count clears the text so a recycled row does
				// not keep an old value.
				holder.invitedCount.setText(Utility.numberFormatter("",
						String.valueOf(model.getInvitedCount()), 0, "###,##0.00"));
			} else {
				holder.invitedCount.setText("");
			}

			if (model.getUserName() != null) {
				holder.userName.setText("@" + model.getUserName());
			} else {
				holder.userName.setText("");
			}

		} else
			view.setVisibility(View.GONE);

		// The rank text is set only when a rating number exists, the same condition that makes the
		// row visible.
		if (model.getRatingNumber() != null)
			holder.ratings.setText("#" + model.getRatingNumber());

		return view;
	}

	private static class ViewHolder {
		public TextView name;
		public TextView invitedCount;
		public TextView userName;
		public TextView ratings;
	}

}
