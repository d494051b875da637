/*
 * Builds a checkable list of 101 generated entries and lets the user tick them one by one or all
 * at once. onCreateView inflates the layout, hands an empty models list to the adapter and starts
 * the AsyncTask. The task builds the entries off the main thread, then on the main thread copies
 * them into that same list, hides the progress bar and only then attaches the click listeners. The
 * item listener and the check-all handler share partialSelection to decide how the invite button
 * is labelled.
 */
package com.quabevel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quabevel.adapters.FriendsFragmentFacebookBaseAdapter;
import com.quabevel.models.FriendsFragmentFacebookTabModel;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

/**
 * 
 * <h1>FriendsFragmentFacebookTab</h1> 
 * 
 * <p>Bu facebook Tab ucun destekleyici cagirir</p>
 * <p>{@link FriendsFragmentFacebookBaseAdapter} class-i istifade edilir</p>
 * <br>
 * 
 * @see {@link FriendsFragmentFacebookBaseAdapter}
 */
public class FriendsFragmentFacebookTab extends Fragment {

	private ListView listView;
	private Button inviteFriends;
	private CheckBox checkBoxAll;
	private LinearLayout aboveView;
	private ProgressBar progressBar;
	
	/**
	 * The adapter receives this exact list object, and onPostExecute refills it in place, so the
	 * adapter sees the new rows without being replaced.
	 */
	private ArrayList<FriendsFragmentFacebookTabModel> models;
	private FriendsFragmentFacebookBaseAdapter adapter;

	/**
	 * Set true only when an item click leaves between 2 and count minus 1 rows checked; the
	 * check-all handler relabels the button only in that state.
	 */
	private boolean partialSelection = false;
	
	/**
	 * <p>Yeni FriendsFragmentFacebookTab instance yaradir</p>
	 * 
	 **/ 
	public static Fragment instance() {
		return new FriendsFragmentFacebookTab();
	}

	@Override
	public void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_FRIENDS_FRAGMENT_FACEBOOK)	, getActivity());
	}

	//this method is connected with initialization (findViewById etc and execute()  AsyncTaks method's)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_friends_tab_facebook, null);
		aboveView = (LinearLayout)v.findViewById(R.id.linearlayoutFragmentFacebookTabAbove);
		checkBoxAll = (CheckBox)v.findViewById(R.id.checkboxFragmentFriendsTabFacebookCheckAll);
		inviteFriends = (Button)v.findViewById(R.id.buttonFacebookInviteFriends);
		listView = (ListView) v.findViewById(R.id.listViewFriendsFragmentFacebookTabList);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBarFragmentFriendsFacebookTabProgressBar);

		models = new ArrayList<FriendsFragmentFacebookTabModel>();
		adapter = new FriendsFragmentFacebookBaseAdapter(getActivity(), models);

		listView.setAdapter(adapter);
		new FriendsFragmentFacebookTabAsyncTask().execute(getActivity());
		
		return v;
	}

	public FriendsFragmentFacebookBaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Only swaps the field and notifies it; the ListView keeps whatever adapter it was given,
	 * while the click handlers read this field.
	 */
	public void setAdapter(FriendsFragmentFacebookBaseAdapter adapter) {
		this.adapter = adapter;
		this.adapter.notifyDataSetChanged();
	}

	// builds placeholder entries for the list
	@SuppressLint("InlinedApi")
	private ArrayList<FriendsFragmentFacebookTabModel> makeModels(
			Activity activity) {

		String name = null;
		String photo = null;

		ArrayList<FriendsFragmentFacebookTabModel> model = new ArrayList<FriendsFragmentFacebookTabModel>();
		FriendsFragmentFacebookTabModel fbFriendModel = null;

		// The bound is inclusive, so i runs 0 to 100 and the list holds 101 entries.
		for (int i = 0; i <= 100; i++) {
			fbFriendModel = new FriendsFragmentFacebookTabModel();

			// For example, i = 7 gives the name "Friend 7".
			name = "Friend" + " " + i;
			photo = "2130837777";

			fbFriendModel.setName(name);
			fbFriendModel.setPhoto(photo);
			fbFriendModel.setCheckbox(false);
			model.add(fbFriendModel);
		}
		return model;

	}

	private class FriendsFragmentFacebookTabAsyncTask extends
			AsyncTask<Activity, Void, ArrayList<FriendsFragmentFacebookTabModel>> implements View.OnClickListener{

		@Override
		protected ArrayList<FriendsFragmentFacebookTabModel> doInBackground(Activity... params) {
			return makeModels(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<FriendsFragmentFacebookTabModel> result) {
			super.onPostExecute(result);
			// Clearing first keeps a rerun from appending a second copy of the entries.
			models.clear();
			for (FriendsFragmentFacebookTabModel model : result) {
				models.add(model);
			}
			adapter.notifyDataSetChanged();

			progressBar.setVisibility(View.GONE);
			aboveView.setVisibility(View.VISIBLE);
			
			// Listeners are attached only after the rows exist, so taps during loading do nothing.
			checkBoxAll.setOnClickListener(this);//adding click listener for this checkBox
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					adapter.setCheckedBoxId(position);
					int checkedCount =  adapter.getCheckedCount();
					// With nothing checked, the label and the check-all box keep their previous
					// state, for example after unticking the only ticked row.
					if(checkedCount == 0) return;
					else if(checkedCount == 1){
						inviteFriends.setText("Invite a Friend");
						checkBoxAll.setChecked(false);
						partialSelection = false;
					}
					else if(checkedCount == adapter.getCount()){
						inviteFriends.setText("Invite All Friends");
						checkBoxAll.setChecked(true);
						partialSelection = false;
					}
					else{
						// For example, 3 of 101 rows checked gives "Invite 3 Friends".
						inviteFriends.setText("Invite " + checkedCount + " Friends");
						checkBoxAll.setChecked(false);
						partialSelection = true;
					}
				}
				
			});
		}

		@Override
		public void onClick(View view) {
			// findViewById on the clicked box returns that box itself, so checkBox is the same view as
			// checkBoxAll.
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkboxFragmentFriendsTabFacebookCheckAll);
			
			// By the time onClick runs, the click has already toggled the box, so its new state is
			// applied to every row.
			adapter.setAllChecked(checkBoxAll.isChecked());
			// When partialSelection is false, the label stays as the last item click set it.
			if(partialSelection){
				if(!checkBox.isChecked())
	                inviteFriends.setText("Invite Friends");
				else 
	                inviteFriends.setText("Invite All Friends");
			}
		}
	}
}
