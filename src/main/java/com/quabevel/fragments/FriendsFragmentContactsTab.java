package com.quabevel.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevel.adapters.FriendsFragmentContactListBaseAdapter;
import com.quabevel.models.ContactsModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

/**
 * 
 * <h1>FriendsFragmentContactsTab</h1> 
 * 
 * <p>Bu phone'un contacls listini almagdan muesses</p>
 * <p>IF(listin hami) : listin phone'dan gelen hissesi ve "Invite" button'u gorsenir</p>
 * <p>ELSE : " no contacts " texti gorsenir</p>
 * <br>
 * 
 * @see {@link fetchContacts}
 */
public class FriendsFragmentContactsTab extends Fragment{

	private ListView listView;
	private Button inviteFriends;
	private ProgressBar progressBar;
	private CheckBox checkBoxAll;
	private LinearLayout aboveView;
	
	private TextView textViewNoData;
	
	private FriendsFragmentContactsTabAsyncTask friendsFragmentContactsTabAsyncTask;
	
	private FriendsFragmentContactListBaseAdapter adapter;
	
	private AppInstance appInstance;
	
	private ArrayList<String> numbersChecked = new ArrayList<String>();
	
	private boolean androidVersion11 = false;
	
	private boolean partialSelection = false;
	
	/**
	 * <p>Yeni FriendsFragmentContactsTab instance yaradir</p>
	 * 
	 **/ 
	public static Fragment instance(){
		return new FriendsFragmentContactsTab();
	}
	@Override
	public void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_FRIENDS_FRAGMENT_CONTACTS) , getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// SDK_INT above GINGERBREAD_MR1 means API 11 or newer. Only then is the
		// PHOTO_THUMBNAIL_URI column read in fetchContacts; below that every contact gets a null
		// photo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			androidVersion11 = true;
		}
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_friends_tab_contacts, null);
		
		aboveView = (LinearLayout)v.findViewById(R.id.linearlayout_fragment_friends_contact_tab_above);
		checkBoxAll = (CheckBox)v.findViewById(R.id.checkbox_fragment_friends_contact_tab_check_all);
		inviteFriends = (Button)v.findViewById(R.id.buttonContactListInviteFriends);
		listView = (ListView)v.findViewById(R.id.ListViewFragmentFriendsTabContactsList);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBarFragmentFriendsTabContactsProgressBar);
		textViewNoData = (TextView)v.findViewById(R.id.textViewFriendsFragmentContactsTabListNoData);
		
		checkBoxAll.setOnClickListener(new CustomOnClickListener());
		inviteFriends.setOnClickListener(new CustomOnClickListener());
		listView.setOnItemClickListener(new CustomOnItemClickListener());
		
		appInstance = AppInstance.getInstance();
		
		// The contact list lives in the AppInstance singleton, so it outlives this fragment. A
		// null list is replaced so the adapter and later clear or add calls always get a list.
		if(appInstance.getContactModels() == null){
			appInstance.setContactModels(new ArrayList<ContactsModel>());
		}
		adapter = new FriendsFragmentContactListBaseAdapter(getActivity() , appInstance.getContactModels());
		
		listView.setAdapter(adapter);
		
		setHasOptionsMenu(true);
		
		// Contacts are fetched only while the shared list is empty. A list left by an earlier
		// fetch is reused, and only the visibility and check state are restored.
		if(appInstance.getContactModels().size() == 0){
			
			friendsFragmentContactsTabAsyncTask = new FriendsFragmentContactsTabAsyncTask();
			friendsFragmentContactsTabAsyncTask.execute(getActivity());
		}
		else{
			setMenuVisibility(true);
			aboveView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if(adapter.getCheckedCount() == adapter.getCount()){
				inviteFriends.setText(getResources().getString(R.string.text_view_invite_all_friends));
				checkBoxAll.setChecked(true);
				partialSelection = false;
			}
			textViewNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	//This class set Listener for listView item
	private class CustomOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The count is read after the toggle, so it includes this click.
			adapter.setCheckedBoxId(position);
			int checkedCount =  adapter.getCheckedCount();
			// A count of 0 returns early and leaves the button label and check-all box as they
			// were.
			if(checkedCount == 0) return;
			else if(checkedCount == 1){
				inviteFriends.setText(getResources().getString(R.string.text_view_invite_a_friend));
				checkBoxAll.setChecked(false);
				partialSelection = false;
			}
			else if(checkedCount == adapter.getCount()){
				inviteFriends.setText(getResources().getString(R.string.text_view_invite_all_friends));
				checkBoxAll.setChecked(true);
				partialSelection = false;
			}
			else {
				// With 3 rows checked the label is the invite text, " 3 ", then the friends text.
				inviteFriends.setText(getResources().getString(R.string.text_view_invite_count) + 
						" " + checkedCount + " " + getResources().getString(R.string.text_view_friends_count));
				checkBoxAll.setChecked(false);
				partialSelection = true;
			}
				
		}
		
	}
	//This class set Listener for chechBoxAll and Inviefriends button
	private class CustomOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.checkbox_fragment_friends_contact_tab_check_all:
				// CheckBox toggles itself before calling the click listener, so isChecked is
				// already the new state.
				adapter.setAllChecked(checkBoxAll.isChecked());
				// The label changes here only when partialSelection is true. The item listener sets it
				// true only for a partial selection.
				if(partialSelection){
					if(!checkBoxAll.isChecked())
		                inviteFriends.setText("Invite Friends");
					else 
		                inviteFriends.setText("Invite All Friends");
				}
				
				break;
			case R.id.buttonContactListInviteFriends:
				// shareApp throws ActivityNotFoundException when no app takes the SMS intent. Any
				// exception is printed and the click does nothing more.
				try{
					shareApp();
				}catch(Exception e ){
					e.printStackTrace();
				}
				break;
			}
		}
		
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items already in the menu, so only this tab's menu items show.
		menu.clear();
        inflater.inflate(R.menu.menu_fragment_friends_tab_invite,menu);
		
	}
	/**
	* <h2>onOptionsItemSelected</h2>
	* <p>
	* When user click on refresh icon than first of all refresh call some clearning 
	* methods like <b>clear()</b> or <b>notifyDataSetChanged()</b>.
	* Then make new object from {@link FriendsFragmentContactsTabAsyncTask} 
	* inner class and run <b>execute</b> for this object.
	* </p>
	* 
	* @param item the selected menu item
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_fragment_friends_tab_invite_refresh:
			// Stale rows are removed at once, before the new fetch fills the shared list again.
			appInstance.getContactModels().clear();
			adapter.notifyDataSetChanged();
			if(appInstance.getContactModels() == null)
				appInstance.setContactModels(new ArrayList<ContactsModel>());
			friendsFragmentContactsTabAsyncTask = new FriendsFragmentContactsTabAsyncTask();
			friendsFragmentContactsTabAsyncTask.execute(getActivity());
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		setMenuVisibility(false);
		setHasOptionsMenu(false);
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a fetch stopped
		// here never touches this fragment's views. The isCancelled check keeps a second call,
		// from onDestroy, from cancelling twice.
		if(friendsFragmentContactsTabAsyncTask != null){
			if(!friendsFragmentContactsTabAsyncTask.isCancelled())
				friendsFragmentContactsTabAsyncTask.cancel(true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		setMenuVisibility(false);
		setHasOptionsMenu(false);
		if(friendsFragmentContactsTabAsyncTask != null){
			if(!friendsFragmentContactsTabAsyncTask.isCancelled())
				friendsFragmentContactsTabAsyncTask.cancel(true);
		}
	}
	
	/**
	 * <h1>FriendsFragmentContactsTabAsyncTask</h1> 
	 * 
	 * <p>Bu phone'un contacls listini almagdan muesses</p>
	 * <p>IF(listin hami) : listin phone'dan gelen hissesi ve "Invite" button'u gorsenir</p>
	 * <p>ELSE : " no contacts " texti gorsenir</p>
	 * <br>
	 * 
	 * @see {@link fetchContacts}
	 */
	private class FriendsFragmentContactsTabAsyncTask extends AsyncTask<Activity, Void, ArrayList<ContactsModel>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The menu stays hidden until onPostExecute shows it, so refresh cannot be tapped
			// again while a fetch runs.
			progressBar.setVisibility(View.VISIBLE);
			setMenuVisibility(false);
		}
		/**
		* <h2>doInBackground</h2>
		* <p>
		* Method-u background-da run edir ve {@link fetchContacts} methodu cagirir
		* </p> 
		*
		* @return {@link fetchContacts} methodu @return edir orucu 
		* @param params ilk olaraq getActivity() obejctini qebul edir ve parmetr olaraq fetchcontacts methoda gonderir
		*/
		@Override
		protected ArrayList<ContactsModel> doInBackground(Activity... params) {
				return fetchContacts(params[0]);
			
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}
		/**
		* <h2>onPostExecute</h2>
		* <p>
		* Method main thread-de run edir. 
		* appInstance data list-i clear()-leyir ve gelen parametr list-ini ona elave edir
		* </p> 
		* @param result {@fetchContacts}-den gelen deyeri qebul edir
		*/
		@Override
		protected void onPostExecute(ArrayList<ContactsModel> result) {
			super.onPostExecute(result);
			// The shared list is refilled in place, so every holder of that list sees the new
			// contacts.
			if(!isCancelled()){
				textViewNoData.setVisibility(View.GONE);
				appInstance = AppInstance.getInstance();
				appInstance.getContactModels().clear();
				for(ContactsModel model : result){
					appInstance.getContactModels().add(model);
				}
				
				adapter.notifyDataSetChanged();
				
				progressBar.setVisibility(View.GONE);
				aboveView.setVisibility(View.VISIBLE);
				
				// An empty result shows the no-data text and hides the list. The header row is
				// shown either way.
				if(appInstance.getContactModels().size() > 0 ){
					textViewNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				else{
					textViewNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				
				
				setMenuVisibility(true);
			}
		}
		
	}
	
	/**
	* <h2>getAdapter</h2>
	* <p>
	* FriendsFragmentContactListBaseAdapter obyektini qaytarir ve baska yerlerde istifade oluna biler
	* </p> 
	* @return FriendsFragmentContactListBaseAdapter 
	*/
	public FriendsFragmentContactListBaseAdapter getAdapter() {
		return adapter;
	}
	
	/**
	* <h2>setAdapter</h2>
	* <p>
	* FriendsFragmentContactListBaseAdapter obyektini qebul edir ve ona notifyDataSetChanged method-u tetbiq edir.
	* </p> 
	* 
	* @param adapter FriendsFragmentContactListBaseAdapter  
	*/
	public void setAdapter(FriendsFragmentContactListBaseAdapter adapter) {
		this.adapter = adapter;
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	* <h2>getModelsForShare</h2>
	* <p>
	* Checklenmish modellerin numberlerini qaytarir.
	* </p> 
	* @return ArrayList<String>  
	*/
	public ArrayList<String> getModelsForShare(){
		// The same list is reused, and each call clears it first. Checked contacts with a null
		// number are left out.
		numbersChecked.clear();
		java.util.List<ContactsModel> models = adapter.getCheckedItems();
		for(ContactsModel c : models){
			if(c.getNumber() != null){
				numbersChecked.add(c.getNumber());
			}
		}
		return numbersChecked;
	}
	
	/**
	* <h2>fetchContacts</h2>
	* <p>
	* Bu method phone'un kontak listini goturur.
	* <b>ArrayList[ContactsModel]</b> return edir.
	* </p> 
	* 
	* 
	* @return ArrayList<ContactsModel>  
	*/
	private ArrayList<ContactsModel> fetchContacts(Activity activity) {

		String phoneNumber = null;
		String newestVersionUriPhoto = null;

		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		ContentResolver contentResolver = activity.getContentResolver();
		ArrayList<ContactsModel> model = new ArrayList<ContactsModel>();
		ContactsModel contactsModel = null;

		// Each phone number becomes its own ContactsModel. A contact with two numbers gives two
		// rows with the same name, and contacts with no number give none.
		Cursor cursor = contentResolver.query(CONTENT_URI, null,null, null, null);

		// Loop for every contact in the phone
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
				String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));

				// HAS_PHONE_NUMBER holds 0 or 1, so the second query is skipped for contacts with
				// 0.
				int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));

				if (hasPhoneNumber > 0) {

					// Query and loop for every phone number of the contact
					Cursor phoneCursor = contentResolver.query(
							PhoneCONTENT_URI, null, Phone_CONTACT_ID+ " = ?", new String[] { contact_id },
							null);

					while (phoneCursor.moveToNext()) {
						phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));

						if(androidVersion11 == true ){
							try{
								newestVersionUriPhoto = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
							}catch(Exception e ){
								e.printStackTrace();
							}
						}
						
						contactsModel = new ContactsModel();
						contactsModel.setNumber(phoneNumber);
						contactsModel.setName(name);
						contactsModel.setPhoto(newestVersionUriPhoto);
						contactsModel.setCheckbox(false);
						model.add(contactsModel);
						
					}
					// Each phone cursor is closed after its loop, and the contacts cursor after
					// all contacts.
					phoneCursor.close();

				}
			}

		}
		cursor.close();
		return model;
	}
	/**
	 * Opens the default SMS application with the share text and the checked numbers as recipients
	 * (Intent.ACTION_SENDTO on KitKat and above, Intent.ACTION_VIEW below).
	 */
	private void shareApp() throws ActivityNotFoundException{
		// Every number is followed by the separator, the last one too. For example, two numbers
		// give "111;222;", or "111, 222, " on Samsung.
		String numbers = "";
		String symbol = ";";
		boolean samsung = false;
		
		if(Build.MANUFACTURER.equalsIgnoreCase("Samsung")){
			symbol = ", ";
			samsung = true;
		}
		ArrayList<String> list = getModelsForShare();
		for(String s : list){
			numbers += s + symbol;
		}
		// From KitKat on, the intent targets the default SMS app. When none is set, no package is
		// given and the system picks an smsto handler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String defaultApplication= Telephony.Sms.getDefaultSmsPackage(getActivity());
	
	        // Here the number list is URI-encoded. The pre-KitKat branch puts it into the URI as
	        // it is.
	        Intent appSpecificIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+ Uri.encode(numbers)));
	        appSpecificIntent.putExtra("sms_body", getResources().getString(R.string.share_app_with_others_text));
	   
	        if (defaultApplication != null){
	            appSpecificIntent.setPackage(defaultApplication);      
	        }
	        getActivity().startActivity(appSpecificIntent);
		} 
		else {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("sms:"));
			smsIntent.putExtra("sms_body", getResources().getString(R.string.share_app_with_others_text));
			smsIntent.setData(Uri.parse("smsto:"+numbers));
			if (samsung){
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", numbers);
			}
			getActivity().startActivity(smsIntent);
			
		}
	}
}
