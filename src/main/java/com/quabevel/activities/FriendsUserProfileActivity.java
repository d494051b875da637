/*
 * Shows another user's profile and activity list. onCreate reads the friend's ID from the
 * launching intent, builds a CoreModel from it and the stored token, and starts a background fetch
 * of the profile. When that fetch succeeds, the header fields and images are filled in and a
 * second task loads the user's activity list into the models list behind the adapter. Pulling from
 * the list's end requests further pages, which are appended to the same list. All results are
 * handled in onPostExecute on the main thread: a token error goes to Utility.finishForToken and
 * any other failure shows an InformativeDialog.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.adapters.UserActivityBaseAdapter;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.ActivityModel;
import com.quabevel.models.ActivityModelArrayList;
import com.quabevel.models.CoreModel;
import com.quabevel.models.PagingModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class FriendsUserProfileActivity extends ActionBarActivity 
{
	private Activity activity;
	private Intent intent;
	
	/**
	 * 0 means no ID was passed; it is the intent default and onCreate finishes on it.
	 */
	private int friendUserID = 0;
	
	// Views.-
	private TextView listViewFriendsUserProfileFragmentAcivityListNoData;
	private PullToRefreshListView listViewFriendsUserProfileActivity;
	private UserActivityBaseAdapter adapter;
	/**
	 * The adapter, both list tasks and the refresh listener share this list; the listener sends
	 * its size as the page number.
	 */
	private ArrayList<ActivityModel> models;
	
	private TextView textViewFriendsUserProfileUserFullName, textViewFriendsUserProfileFriendsUsername,
	textViewFriendsUserProfilePhoneNumber, textViewFriendsUserProfileFriendsCount,
	textViewFriendsUserProfileMoney, textViewFriendsUserProfilePoints,
	textViewFriendsUserProfileCountry, textViewFriendsUserProfileCity;
	
	private CircularImageView circularImageViewFriendsUserProfile;
	// Picasso keeps its targets weakly: the cover target is held here until its image arrives.
	private Target coverTarget;
	
	/**
	 * Its background is set from the cover Target callbacks, with either the loaded bitmap or a
	 * bundled default.
	 */
	private RelativeLayout complexViewFriendsUserCover;
	
	// Models.-
	private CoreModel coreModel;
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Runs on every start, not only on creation, so each return to this screen reports the
		// screen name again through Utility.
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_USER_PROFILE_FRAGMENR), FriendsUserProfileActivity.this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_user_profile);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		activity = this;
		
		// Load the animation.-
		final Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in_animation);
		// Sets the duration to 300 ms on the loaded animation, which then plays over the whole
		// content view.
		loadAnimation.setDuration(300);
		findViewById(android.R.id.content).startAnimation(loadAnimation); 
		
		// Above Gingerbread the thread policy is replaced with one that permits every operation on
		// this thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		intent = getIntent();
		
		friendUserID = intent.getIntExtra(getResources().getString(R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID), 0);
		// Without an ID the activity closes before any view is bound or task started; the finish
		// override still plays the exit animation.
		if (friendUserID == 0)
		{
			// Error in ID.-
			finish();
			return;
		}
		

		// Init Views.-
		listViewFriendsUserProfileFragmentAcivityListNoData = (TextView) findViewById(R.id.listViewFriendsUserProfileFragmentAcivityListNoData);
		listViewFriendsUserProfileActivity = (PullToRefreshListView) findViewById(R.id.listViewFriendsUserProfileActivity);
		
		textViewFriendsUserProfileUserFullName = (TextView) findViewById(R.id.textViewFriendsUserProfileFriendsUserFullName);
		textViewFriendsUserProfileFriendsUsername = (TextView) findViewById(R.id.textViewFriendsUserProfileUsername);
		textViewFriendsUserProfilePhoneNumber = (TextView) findViewById(R.id.textViewFriendsUserProfilePhoneNumber);
		textViewFriendsUserProfileFriendsCount = (TextView) findViewById(R.id.textViewFriendsUserProfileFriendsCount);
		textViewFriendsUserProfileMoney = (TextView) findViewById(R.id.textViewFriendsUserProfileMoney);
		textViewFriendsUserProfilePoints = (TextView) findViewById(R.id.textViewFriendsUserProfilePoints);
		textViewFriendsUserProfileCountry = (TextView) findViewById(R.id.textViewFriendsUserProfileCountry);
		textViewFriendsUserProfileCity = (TextView) findViewById(R.id.textViewFriendsUserProfileCity);
		
		circularImageViewFriendsUserProfile = (CircularImageView) findViewById(R.id.circularImageViewFriendsUserProfile);
		
		complexViewFriendsUserCover = (RelativeLayout) findViewById(R.id.complexViewFriendsUserCover);
		
		models = new ArrayList<ActivityModel>();
		// One blank entry gives the adapter a row before the first load; the activity list task
		// clears it on every outcome except a token error, which closes the screen.
		models.add(new ActivityModel());
		adapter = new UserActivityBaseAdapter(FriendsUserProfileActivity.this, models);
		listViewFriendsUserProfileActivity.setAdapter(adapter);
		
		listViewFriendsUserProfileActivity.setOnRefreshListener(new CustomRefreshListener());
		
		final SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
	    
		coreModel = new CoreModel();
	    coreModel.setCoreId(friendUserID);
	    // If no token was ever stored this is null, and it is sent as is.
	    coreModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
	    
	    // Only the profile fetch starts here; the activity list is requested from its
	    // onPostExecute, and only after a successful profile load.
	    new UpdateFriendsUserProfileAsync(FriendsUserProfileActivity.this).execute(coreModel);
	}
	
	
	/**
	 * Fetches the profile in the background behind a loading dialog, then either fills the header
	 * and chains the activity list task, or reports the error.
	 */
	private class UpdateFriendsUserProfileAsync extends AsyncTask<CoreModel, Integer, UserModel>
	{
		Activity activity;
		DialogFragment dialog;
		
		public UpdateFriendsUserProfileAsync(Activity hostActivity) 
		{
			activity = hostActivity;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Shown before the network call and dismissed first in onPostExecute, so it closes on
			// every outcome.
			dialog = new LoadingDialog(activity);
			dialog.show(getSupportFragmentManager(), "");
		}
		
		@Override
		protected UserModel doInBackground(CoreModel... params) 
		{
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.getFriendUserProfileActivityModel(params[0]);
		}
		
		@Override
		protected void onPostExecute(UserModel result)
		{
			super.onPostExecute(result);
			
			if (dialog != null)
				dialog.dismiss();
			
			// A cancelled task has its loading dialog dismissed but changes nothing else on
			// screen.
			if (isCancelled())
				return;
			
			if (result != null && result.getMessageId() != null)
			{
				if (result.getMessageId() == MessageConstants.SUCCESSFUL)
				{
					updateUserInformationData(result);
					
					// Reuses the same coreModel, so the list request carries the same ID and token
					// as the profile request.
					new UserProfileActivityAsyncTask(activity).execute(coreModel);
				}
				else if (result.getMessageId() == MessageConstants.TOKEN_ERROR)
				{
					Utility.finishForToken(activity);
				}
				else
				{
					dialog = new InformativeDialog(result.getMessageId());
					dialog.show(getSupportFragmentManager(), "");
				}
			}
			else
			{
				dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
				dialog.show(getSupportFragmentManager(), "");
			}
		}
	}
	
	/**
	 * Copies a profile into the header views; a null field mostly leaves its view's current text.
	 * With only a first name, the full name keeps a trailing space; with neither name, it is a
	 * single space.
	 */
	private void updateUserInformationData(UserModel userModel)
	{
		// Full Name.-
		StringBuilder concat = new StringBuilder();
		if (userModel.getFirstName() != null) concat.append(userModel.getFirstName());
		concat.append(" ");
		if (userModel.getLastName() != null) concat.append(userModel.getLastName());
		textViewFriendsUserProfileUserFullName.setText(concat.toString());
		// The builder is emptied so it can be reused for the phone number.
		concat.delete(0, concat.length());
		
		// Username.-
		if (userModel.getUserName() != null) textViewFriendsUserProfileFriendsUsername.setText(userModel.getUserName());
		
		// Phone Number.-
		if (userModel.getShowPhoneNumber() != null && userModel.getShowPhoneNumber() != BusinessConstants.SHOW_MY_NUMBER_OFF)
		{
			// With country code 52 and number 5551234 this gives +525551234; when the number is
			// hidden, the placeholder below is shown instead.
			if (userModel.getCountryCode() != null) concat.append("+").append(userModel.getCountryCode());
			if (userModel.getPhoneNumber() != null) concat.append(userModel.getPhoneNumber());
			textViewFriendsUserProfilePhoneNumber.setText(concat.toString());
			concat.delete(0, concat.length());
		}
		else
		{
			textViewFriendsUserProfilePhoneNumber.setText("--- ---");
		}
		
		// Friend Count.-
		if (userModel.getFriendCount() != null) textViewFriendsUserProfileFriendsCount.setText(userModel.getFriendCount().toString());
		
		// Total Money.-
		if (userModel.getTotalBalace() != null) textViewFriendsUserProfileMoney.setText(Utility.numberFormatter("$", userModel.getTotalBalace(), 3, "###,##0.000"));
		
		// Total Points.-
		if (userModel.getTotalPoints() != null) textViewFriendsUserProfilePoints.setText(userModel.getTotalPoints().toString());
		
		// City.-
		if (!Utility.isEmptyOrNull(userModel.getCity())) textViewFriendsUserProfileCity.setText(userModel.getCity());
		else textViewFriendsUserProfileCity.setVisibility(View.GONE);
		
		// Country Name.-
		if (userModel.getCountryCode() != null)
		{
			// Country codes and names are parallel arrays: the name is read at the index where the
			// code was found.
			String[] countryCodes = getResources().getStringArray(R.array.array_country_codes);
			 
			ArrayList<String> arrayListCountryCodes = new ArrayList<String>();
			
			for (String string : countryCodes)
				arrayListCountryCodes.add(string);
			
			int index = arrayListCountryCodes.indexOf(userModel.getCountryCode());
			 
			// Unknown country codes leave the country name as it is.-
			if (index >= 0)
			{
				String[] countryNames = getResources().getStringArray(R.array.array_country_names);
				 
				String countryName = countryNames[index];
				
				textViewFriendsUserProfileCountry.setText(countryName);
			}
		}
		
		// Profile Image.-
		if (userModel.getProfilePhotoImg() != null)
		{
			// The image URL is the image directory followed by the file name; the default avatar
			// shows while loading and on failure.
			Picasso.with(activity)
				.load(new StringBuilder(String.valueOf(userModel.getImgDirectory())).append(userModel.getProfilePhotoImg()).toString())
				.placeholder(R.drawable.avatar_default)
				.error(R.drawable.avatar_default)
				.into(circularImageViewFriendsUserProfile);
		}
		if (userModel.getProfileCoverImg() != null)
		{
			// A Target is used instead of a view because the cover is a layout background; a
			// failed load falls back to the bundled cover image.
			Picasso.with(activity)
				.load(new StringBuilder(String.valueOf(userModel.getImgDirectory())).append(userModel.getProfileCoverImg()).toString())
                .into(coverTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) 
                    {
                    	Utility.setRelativeLayoutBackground(complexViewFriendsUserCover, new BitmapDrawable(getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) 
                    {
                        Log.d("TAG", "FAILED");
                        Utility.setRelativeLayoutBackground(complexViewFriendsUserCover, new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.profile_cover_image1)));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) 
                    {
                        Log.d("TAG", "Prepare Load");
                    }
                });
		}
	}
	
	
	/**
	 * The home arrow closes the screen, and the item is still passed on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
	        case android.R.id.home:
	            finish();
	            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	
	/**
	 * Every close goes through here, including the missing-ID path and token errors, so each one
	 * plays the same exit animation.
	 */
	@Override
	public void finish() 
	{
		super.finish();
		
		// The exit transition takes effect only when set right after finish.
		overridePendingTransition(R.anim.right_to_left_animation, R.anim.right_to_left_animation);
	}
	
	
	/**
	 * Starts the next page request when the user pulls from the end of the list.
	 */
	private class CustomRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> 
	{
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			// The list tasks set this mode only while the list has rows and otherwise disable
			// pulling, so an empty list never requests pages.
			if (listViewFriendsUserProfileActivity != null && listViewFriendsUserProfileActivity.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
			{
				SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
				
				PagingModel pagingModel = new PagingModel();
				pagingModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
				pagingModel.setCoreId(friendUserID);
				// The page number is the count of loaded items; after a first load of 10 entries,
				// 10 is sent.
				pagingModel.setPageNumber(models.size());
				
				new UserProfileActivityPaginationAsyncTask(activity).execute(pagingModel);
			}
		}
	}
	
	
	/**
	 * Loads the first page of activity, replaces the list contents and decides whether paging and
	 * the no-data view are active.
	 */
	private class UserProfileActivityAsyncTask extends AsyncTask<CoreModel, Void, ActivityModelArrayList>
	{
		Activity activity;
		DialogFragment dialog;
		
		public UserProfileActivityAsyncTask(Activity hostActivity) 
		{
			activity = hostActivity;
		}
		
		@Override
		protected ActivityModelArrayList doInBackground(CoreModel... params) 
		{
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.getFriendUserProfileActivityList(params[0]);
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ActivityModelArrayList result)
		{
			super.onPostExecute(result);
			
			// The no-data view is hidden first and shown again at the end only if the list is left
			// empty.
			isVisibleTapToRefreshView(false);
			
			if (result != null && result.getMessageId() != null)
			{
				if (result.getMessageId() == MessageConstants.SUCCESSFUL)
				{
					// Replaces rather than appends, which also drops the blank placeholder entry.
					models.clear();
					for (ActivityModel model : result.getActivityList())
						models.add(model);
					
					adapter.notifyDataSetChanged();
				}
				else if (result.getMessageId() == MessageConstants.TOKEN_ERROR)
				{
					Utility.finishForToken(activity);
				}
				else
				{
					// On a server error the list is emptied, so the no-data view appears behind
					// the dialog.
					models.clear();
					
					dialog = new InformativeDialog(result.getMessageId());
					dialog.show(getSupportFragmentManager(), "");
				}
			}
			else
			{
				models.clear();
				
				dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
				dialog.show(getSupportFragmentManager(), "");
			}
			
			// The refresh indicator is ended before the mode changes, on every outcome.
			listViewFriendsUserProfileActivity.onRefreshComplete();
			
			if (models.size() > 0)
			{
				listViewFriendsUserProfileActivity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				
				isVisibleTapToRefreshView(false);
			}
			else
			{
				listViewFriendsUserProfileActivity.setMode(PullToRefreshBase.Mode.DISABLED);
				
				isVisibleTapToRefreshView(true);
			}
		}
	}
	
	/**
	 * Appends one further page; unlike the first load it never clears, so on an error the rows
	 * already loaded stay.
	 */
	private class UserProfileActivityPaginationAsyncTask extends AsyncTask<PagingModel, Void, ActivityModelArrayList>
	{
		Activity activity;
		DialogFragment dialog;
		
		public UserProfileActivityPaginationAsyncTask(Activity hostActivity) 
		{
			activity = hostActivity;
		}
		
		@Override
		protected ActivityModelArrayList doInBackground(PagingModel... params) 
		{
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.getFriendsUserProfileActivityListPagination(params[0]);
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ActivityModelArrayList result)
		{
			super.onPostExecute(result);
			
			if (result != null && result.getMessageId() != null)
			{
				if (result.getMessageId() == MessageConstants.SUCCESSFUL)
				{
					for (ActivityModel model : result.getActivityList())
						models.add(model);
				}
				else if (result.getMessageId() == MessageConstants.TOKEN_ERROR)
				{
					Utility.finishForToken(activity);
				}
				else
				{
					dialog = new InformativeDialog(result.getMessageId());
					dialog.show(getSupportFragmentManager(), "");
				}
			}
			else
			{
				dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
				dialog.show(getSupportFragmentManager(), "");
			}
			
			// Paging stays enabled while any rows exist, so a page with no new entries still
			// allows another pull.
			if (models.size() > 0)
				listViewFriendsUserProfileActivity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			else
				listViewFriendsUserProfileActivity.setMode(PullToRefreshBase.Mode.DISABLED);
			
			// The adapter is notified only after the mode update, on every outcome.
			adapter.notifyDataSetChanged();
			listViewFriendsUserProfileActivity.onRefreshComplete();
		}
	}
	
	
	/**
	 * Shows either the no-data text or the list, never both: true shows the text and hides the
	 * list.
	 */
	private void isVisibleTapToRefreshView(boolean isVisible)
	{
		if (isVisible)
		{
			listViewFriendsUserProfileFragmentAcivityListNoData.setVisibility(View.VISIBLE);
			listViewFriendsUserProfileActivity.setVisibility(View.GONE);
		}
		else
		{
			listViewFriendsUserProfileFragmentAcivityListNoData.setVisibility(View.GONE);
			listViewFriendsUserProfileActivity.setVisibility(View.VISIBLE);
		}
	}
}
