/*
 * Adapts a list of Facebook rating entries to a list widget; count and items come straight from
 * the supplied list.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.models.RatingFacebookModel;

import java.util.ArrayList;

public class RatingsFragmentFacebookListBaseAdapter extends BaseAdapter {

	private ArrayList<RatingFacebookModel> facebookList;
	private RatingFacebookModel object;
	private ViewHolder holder;
	private Activity activity;

	public RatingsFragmentFacebookListBaseAdapter(Activity activity,
			ArrayList<RatingFacebookModel> facebookList) {
		super();
		this.facebookList = facebookList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return facebookList.size();
	}

	@Override
	public RatingFacebookModel getItem(int index) {
		return facebookList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so ids change when entries are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Hands back the view the list passed in unchanged; nothing from facebookList is bound to
		// it here.
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public TextView userFbId;
		public TextView email;
		public TextView phoneNumber;
	}

}
