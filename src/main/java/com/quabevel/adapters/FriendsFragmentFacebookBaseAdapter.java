/*
 * Lists Facebook friends with a name and a checkbox, storing the checked state on each
 * FriendsFragmentFacebookTabModel. The selection methods update the models and call
 * notifyDataSetChanged so visible rows rebind their checkboxes, and getCheckedCount scans all
 * models. Row views are reused through a ViewHolder kept in the view tag, and the shared holder
 * and model fields hold only the last bound row.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quabevel.models.FriendsFragmentFacebookTabModel;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class FriendsFragmentFacebookBaseAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<FriendsFragmentFacebookTabModel> models;
	private FriendsFragmentFacebookTabModel model;
	private ViewHolder viewHolder;

	private class ViewHolder {
		public TextView name;
		public CircularImageView photo;
		public CheckBox checkbox;
	}

	public FriendsFragmentFacebookBaseAdapter(Activity activity,
			ArrayList<FriendsFragmentFacebookTabModel> models) {
		this.models = models;
		this.activity = activity;
	}

	public int getCount() {
		return models.size();
	}

	public FriendsFragmentFacebookTabModel getItem(int index) {
		return models.get(index);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Marks every friend the same way and redraws once after the loop.
	 */
	public void setAllChecked(boolean check){
		for (int i = 0; i < models.size(); i++) {
			getItem(i).setCheckbox(check);
		}
		this.notifyDataSetChanged();
	}

	public void setCheckedBoxId(int position, boolean isChecked) {
		getItem(position).setCheckbox(isChecked);
		notifyDataSetChanged();
	}

	/**
	 * Toggles one friend's stored state, so a checked friend becomes unchecked, then redraws.
	 */
	public void setCheckedBoxId(int position) {
		FriendsFragmentFacebookTabModel model = getItem(position);
		model.setCheckbox(!model.getCheckbox());
		notifyDataSetChanged();
	}

	/**
	 * Scans the whole list, counting friends that are not on screen as well.
	 */
	public int getCheckedCount() {
		this.notifyDataSetChanged();
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getCheckbox() == true) {
				count++;
			}
		}
		return count;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A new row is inflated only when no recycled view is given; otherwise its holder comes
		// back from the tag.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.fragment_friends_tab_facebook_list_item, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) view
					.findViewById(R.id.textViewfragmentFriendsTabFacebookName);
			viewHolder.photo = (CircularImageView) view
					.findViewById(R.id.roundedImageViewfragmentFriendsTabContactListPhoto);
			viewHolder.checkbox = (CheckBox) view
					.findViewById(R.id.checkBoxfragmentFriendsTabFacebookCheckBox);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Binding is wrapped so an exception here is printed and the row is returned as it was,
		// which for a recycled view means the previous friend's content.
		try
		{
			model = getItem(position);

		viewHolder.name.setText(model.getName());
		// Always set from the model, since the recycled checkbox keeps whatever state it showed
		// before.
		viewHolder.checkbox.setChecked(model.getCheckbox());

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return view;
	}

}
