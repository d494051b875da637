/*
 * Lets the user pick a country dialling code and returns it to the activity that started this one.
 * Country names and codes from two parallel string-array resources are paired into models and
 * shown in a ListView through CountryCodesAdapter. A SearchView in the action bar filters that
 * adapter as the text changes. Tapping a row reads the code from the row's text view, puts it into
 * the starting intent, sets a result code from a string resource and finishes.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevel.adapters.CountryCodesAdapter;
import com.quabevel.models.CountryCodeModel;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class CountryCodesActivity extends ActionBarActivity {
	
	/********************************************************************************************
	 **                                           FIELDS                                       **
	 *******************************************************************************************/
	/** UI **/
	private ListView listViewCountryCodes;
	/**
	 * Kept as a field so the search listener created in onCreateOptionsMenu can reach its filter.
	 */
	private CountryCodesAdapter adapter;
	
	
	/********************************************************************************************
	 **                                       ACTIVITY LIFECYCLE                               **
	 *******************************************************************************************/
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen to analytics on every start.
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_COUNTY_CODES_SCREEN), CountryCodesActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_codes);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		/* Build one country code model list with all codes and names. */
		String[] arrayCountryNames = getResources().getStringArray(R.array.array_country_names);
		String[] arrayCountyCodes = getResources().getStringArray(R.array.array_country_codes);
		ArrayList<CountryCodeModel> models = new ArrayList<CountryCodeModel>();
		// The names array sets the count, and index i pairs each name with the code at the same
		// position. The codes array needs at least as many entries, otherwise the loop throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < arrayCountryNames.length; i++) {
			CountryCodeModel model = new CountryCodeModel();
			model.setCountryName(arrayCountryNames[i]);
			model.setCountryCode(arrayCountyCodes[i]);
			models.add(model);
		}
		
		listViewCountryCodes = (ListView)findViewById(R.id.listViewCountryCodes);
		adapter = new CountryCodesAdapter(CountryCodesActivity.this, models);
		listViewCountryCodes.setAdapter(adapter);
		listViewCountryCodes.setOnItemClickListener(new CustomOnItemClickListener(CountryCodesActivity.this));
	}

	/********************************************************************************************
	 **                                       ACTION BAR                                       **
	 *******************************************************************************************/
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.country_codes, menu);
		 MenuItem searchItem = menu.findItem(R.id.action_search);
		 SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
		 String hintQuery = String.format(
				 getResources().getString(R.string._PATTERN_QUERY_HINT), 
				 getResources().getString(R.string.hint_type_country));
		 // The hint is built from a pattern resource and passed through Html.fromHtml, so any
		 // markup in the pattern is applied to the hint.
		 searchView.setQueryHint(Html.fromHtml(hintQuery));
		 searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra, because filtering already happens on each text
				// change.
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String query) {
				// Every keystroke refilters the adapter with the full current query.
				CountryCodesActivity.this.adapter.getFilter().filter(query);
				return true;
			}
		});
		 
		 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// After finish, the item still passes to the superclass handler.
		return super.onOptionsItemSelected(item);
	 }
	
	/********************************************************************************************
	 **                                  ON ITEM CLICK LISTENER INTERFACE                      **
	 *******************************************************************************************/
	private class CustomOnItemClickListener implements AdapterView.OnItemClickListener {
		/********************************************************************************************
		 **                                           FIELDS                                       **
		 *******************************************************************************************/
		private Activity activity;
		
		/********************************************************************************************
		 **                                          CONSTRUCTORS                                  **
		 *******************************************************************************************/
		public CustomOnItemClickListener(Activity activity) {
			this.activity = activity;
		}

		/********************************************************************************************
		 **                                  ON ITEM CLICK LISTENER INTERFACE                      **
		 *******************************************************************************************/
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/* Get reference for textview. */
			TextView textViewCountryCode = (TextView)view.findViewById(R.id.textViewListItemCountryCode);
			/* Set the key and value for bundle. */
			Bundle bundle = new Bundle();
			// The code is taken from the row's visible text, so it is right even when filtering
			// has shifted positions. substring(1) drops the first character: a shown text of "+44"
			// would return "44". An empty text would throw StringIndexOutOfBoundsException.
			bundle.putString(
					getResources().getString(R.string._B_SELECTED_COUNTRY_CODE), 
					textViewCountryCode.getText().toString().substring(1));
			/* Extract intent. */
			Intent intent = activity.getIntent();
			// The intent that started this activity is reused, so its original extras go back to
			// the caller along with the selected code.
			intent.putExtras(bundle);
			/* Set the response code for parent activity and finish current activity. */
			activity.setResult(
					Integer.parseInt(
							getResources().getString(R.string._RESPONSE_FROM_COUNTRIES_ACTIVITY)), intent);
			activity.finish();
		}	
	}	
}
