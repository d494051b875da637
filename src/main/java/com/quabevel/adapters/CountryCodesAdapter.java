package com.quabevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quabevel.models.CountryCodeModel;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

/**
 * Custom array adapter to inflate country codes
 * 
 */
public class CountryCodesAdapter extends ArrayAdapter<String> implements
		Filterable {

	/**
	 * Rows come from models, not from the country code string array given to ArrayAdapter.
	 */
	private Context context;
	private ArrayList<CountryCodeModel> models;
	// cache of the unfiltered models
	private ArrayList<CountryCodeModel> originalModels;
	
	public CountryCodesAdapter(Context context, ArrayList<CountryCodeModel> models) {
		super(context, android.R.layout.activity_list_item, context.getResources()
				.getStringArray(R.array.array_country_codes));
		this.context = context;
		this.models = models;
	}

	/**
	 * Counts the current, possibly filtered, models list.
	 */
	public int getCount() {
		return models.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// inflate the view
		View rowView = inflater.inflate(R.layout.list_item_view_country_codes,
				parent, false);

		TextView textViewCountryName = (TextView) rowView
				.findViewById(R.id.textViewListItemCountryName);
		TextView textViewCountryCode = (TextView) rowView
				.findViewById(R.id.textViewListItemCountryCode);

		// set country code
		textViewCountryCode.setText("+"
				+ models.get(position).getCountryCode());

		// set country name
		textViewCountryName.setText(models.get(position).getCountryName());

		return rowView;
	}

	@Override
	public Filter getFilter() {

		return new Filter() {

			/**
			 * Notify about filtered list to ui
			 * @param constraint text
			 * @param results filtered result
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The cast holds only because performFiltering always stores an ArrayList in
				// values.
				models = (ArrayList<CountryCodeModel>) results.values; // has the
																		// filtered
																		// values
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}

			/**
			 * Perform filtering on list view data
			 * @param constraint text
			 * @return results filtered result
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); // Holds the results
																// of a filtering
																// operation in
																// values
				ArrayList<CountryCodeModel> filteredModels = new ArrayList<CountryCodeModel>();

				/**
				 * cache all models values for later use
				 */
				if (originalModels == null) {
					// The full list is copied once, on the first filter and before any filtered
					// result has replaced models. Every later search runs against this copy, so
					// narrowing never shrinks the searchable set.
					originalModels = new ArrayList<CountryCodeModel>(models); // saves
																		// the
																		// original
																		// data
																		// in
																		// originalModels
				}

			
				// An empty constraint restores the full cached list.
				if (Utility.isEmptyOrNull(constraint.toString())) {
					results.count = originalModels.size();
					results.values = originalModels;
				} else {
					// constraint is not empty
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < originalModels.size(); i++) {
						CountryCodeModel data = originalModels.get(i);
						if (data.getCountryName().toLowerCase()
								.startsWith(constraint.toString())) {
							filteredModels.add(data);
						}
					}
					results.count = filteredModels.size();
					results.values = filteredModels;
				}
				return results;
			}
		};
	}
}
