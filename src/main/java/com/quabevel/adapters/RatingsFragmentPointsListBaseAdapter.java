/*
 * Shows the points ranking with a two-layout scheme: an entry for which Utility.isEmptyOrNull
 * holds for both names gets the user-name row, otherwise the full-name row. Views are recycled
 * through a ViewHolder kept as the tag. getView binds rank, user name, points and, for the
 * full-name layout, the full name. An entry without a user id is hidden with GONE.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.constants.AdapterConstants;
import com.quabevel.models.RatingItemModel;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.List;

public class RatingsFragmentPointsListBaseAdapter extends BaseAdapter {
	private List<RatingItemModel> models;
	/**
	 * model and holder are instance fields reused by every getView call, so they only reflect the
	 * row most recently bound.
	 */
	private RatingItemModel model;
	private ViewHolder holder;
	private Activity activity;

	public RatingsFragmentPointsListBaseAdapter(Activity activity,
			List<RatingItemModel> models) {
		super();
		this.models = models;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public RatingItemModel getItem(int index) {
		return models.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 0: row with full name, 1: row with user name only
	@Override
	public int getItemViewType(int position) {
		RatingItemModel item = getItem(position);
		if (Utility.isEmptyOrNull(item.getFirstName())
				&& Utility.isEmptyOrNull(item.getLastName()))
			return AdapterConstants.VIEW_TYPE_USERNAME;
		return AdapterConstants.VIEW_TYPE_FULLNAME;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int viewType = getItemViewType(position);
		// A view is inflated only when none is passed in; since getViewTypeCount returns 2, a
		// recycled convertView already has the layout for this viewType and its tag holds the
		// matching ViewHolder.
		if (convertView == null) {

			switch (viewType) {
			case AdapterConstants.VIEW_TYPE_FULLNAME:
				view = activity
						.getLayoutInflater()
						.inflate(
								R.layout.fragment_ratings_tab_pionts_full_name_list_item,
								parent, false);
				break;
			case AdapterConstants.VIEW_TYPE_USERNAME:
				view = activity
						.getLayoutInflater()
						.inflate(
								R.layout.fragment_ratings_tab_pionts_user_name_list_item,
								parent, false);
				break;
			}

			holder = new ViewHolder();
			holder.pointRatingID = (TextView) view
					.findViewById(R.id.textViewFragmentRatingsTabPointsListItemUserPointId);
			holder.userName = (TextView) view
					.findViewById(R.id.textViewFragmentRatingsTabPointsListItemUserName);
			holder.point = (TextView) view
					.findViewById(R.id.textViewFragmentRatingsTabPointsListItemPoint);

			if (viewType == AdapterConstants.VIEW_TYPE_FULLNAME)
				holder.name = (TextView) view
						.findViewById(R.id.textViewFragmentRatingsTabPointsListItemFullName);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		model = getItem(position);
		// The row's visibility depends on the user id alone; GONE removes it from the layout
		// instead of leaving a blank gap.
		if (model.getUserId() != null) {
			view.setVisibility(View.VISIBLE);

			if (viewType == AdapterConstants.VIEW_TYPE_FULLNAME)
				holder.name.setText(Utility.fullNameMaker(model.getFirstName(),
						model.getLastName()));
			if (model.getUserName() != null) {
				holder.userName.setText("@" + model.getUserName());
			} else {
				holder.userName.setText("");
			}
			if (model.getPoint() != null) {
				// Points are converted to a string and passed to Utility.numberFormatter with the
				// pattern "###,###"; each nullable field clears its text when null so a recycled
				// row does not show the previous entry's value.
				holder.point.setText(Utility.numberFormatter("",
						String.valueOf(model.getPoint()), 0, "###,###"));
			} else {
				holder.point.setText("");
			}

			if (model.getRatingNumber() != null) {
				holder.pointRatingID.setText("#" + model.getRatingNumber());
			} else {
				holder.pointRatingID.setText("");
			}
		} else
			view.setVisibility(View.GONE);

		return view;
	}

	private class ViewHolder {
		public TextView name;
		public TextView point;
		public TextView userName;
		public TextView pointRatingID;
	}

}
