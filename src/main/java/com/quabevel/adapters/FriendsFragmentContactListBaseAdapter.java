/*
 * Shows phone contacts with name, number, photo and a checkbox, and keeps the checked state on
 * each ContactsModel rather than in the views. The setters change the models and then call
 * notifyDataSetChanged so that getView rebinds each visible checkbox from its model.
 * getCheckedCount and getCheckedItems scan the whole list for checked models. Rows are recycled
 * through a ViewHolder saved in the view tag.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quabevel.models.ContactsModel;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragmentContactListBaseAdapter extends BaseAdapter {

	private Activity activity;
	private List<ContactsModel> models;
	private ContactsModel model;
	private ViewHolder viewHolder;

	private class ViewHolder {
		public TextView name, number;
		public CircularImageView photo;
		public CheckBox checkbox;
	}

	public FriendsFragmentContactListBaseAdapter(Activity activity,
			List<ContactsModel> models) {
		this.models = models;
		this.activity = activity;
	}

	public int getCount() {
		return models.size();
	}

	public ContactsModel getItem(int index) {
		return models.get(index);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Sets every model to the same state, then redraws once after the loop rather than once per
	 * item.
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
	 * Flips the stored state, e.g. a checked contact becomes unchecked, then redraws so the
	 * checkbox follows the model.
	 */
	public void setCheckedBoxId(int position) {
		ContactsModel model = getItem(position);
		model.setCheckbox(!model.getCheckbox());
		notifyDataSetChanged();
	}

	/**
	 * Counts by scanning every model, so contacts scrolled off screen are included.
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

	/**
	 * Builds a new list on each call holding the same model objects in list order; the local name
	 * hides the field.
	 */
	public List<ContactsModel> getCheckedItems() {
		List<ContactsModel> models = new ArrayList<ContactsModel>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getCheckbox() == true) {
				models.add(getItem(i));
			}
		}
		return models;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.fragment_friends_tab_contact_list_item, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) view
					.findViewById(R.id.textViewfragmentFriendsTabContactListName);
			viewHolder.number = (TextView) view
					.findViewById(R.id.textViewfragmentFriendsTabContactListNumber);
			viewHolder.photo = (CircularImageView) view
					.findViewById(R.id.roundedImageViewfragmentFriendsTabContactListPhoto);
			viewHolder.checkbox = (CheckBox) view
					.findViewById(R.id.checkBoxfragmentFriendsTabContactListCheckBox);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		model = getItem(position);

		viewHolder.name.setText(model.getName());
		viewHolder.number.setText(model.getNumber());
		// Always set from the model, because a recycled row still carries the previous contact's
		// checkbox state.
		viewHolder.checkbox.setChecked(model.getCheckbox());

		try {
			if (model.getPhoto() != null) {

				// A non-null photo string is parsed as a Uri and given to the image view; a null
				// photo shows the default avatar instead.
				Uri photoUri = Uri.parse(model.getPhoto());

				if (photoUri != null) {
					viewHolder.photo.setImageURI(photoUri);
				} else {
					viewHolder.photo
							.setImageResource(R.drawable.avatar_default);
				}

			} else {
				viewHolder.photo.setImageResource(R.drawable.avatar_default);
			}

		} catch (Exception e) {
			// Any exception while setting the photo is printed, and the row is still returned with
			// its name, number and checkbox already bound.
			e.printStackTrace();
		}

		return view;
	}

}
