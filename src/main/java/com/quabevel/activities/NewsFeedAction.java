/*
 * Shows the news-feed item currently selected in AppInstance as a detail screen, and lets the user
 * carry out that item's call to action: open a read-more page, like on Facebook, follow or post on
 * Twitter, or play a video. onCreate binds the views and calls updateControls, which fills in the
 * text and image, merges an impression record through DataSource and chooses which action views to
 * show from the action method type. The Twitter connect flow runs in order:
 * TwitterRequestTokenAsync stores requestToken and opens the authentication activity,
 * onActivityResult passes the callback URL to AccessTokenAsync, and that task saves the token and
 * reruns updateControls. A successful like, follow or post merges an action record and may start
 * UploadUserActivityService, and onDestroy cancels any task still held in a field.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Settings;
import com.facebook.widget.LikeView;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.ActionPredictionModel;
import com.quabevel.models.NewsFeedModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.TwitterOperations;
import com.quabevel.operations.Utility;
import com.quabevel.services.UploadUserActivityService;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;

import java.net.URISyntaxException;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Views and running tasks are held in fields so the inner listener and task classes can update the
 * same widgets and onDestroy can cancel the tasks.
 */
public class NewsFeedAction extends ActionBarActivity {
	/**
	 * Set in onCreate before updateControls runs, because the video case in updateControls starts
	 * the player through this field.
	 */
	private Activity activity;

	private ImageView imageViewNewsFeedAds;
	private TextView textViewNewsFeedTitle;
	private TextView textViewNewsFeedNewsBody;
	private TextView textViewNewsFeedCounterFirst;
	private LikeView likeView;
	private TextView textViewTwitterData;
	private LinearLayout viewReadMore;
	private LinearLayout viewTwitterConnect;
	private RelativeLayout viewTwitterActions;
	private FrameLayout viewTwitterFollowerCounts;
	private Button buttonNewsFeedActivityActionMore;
	private Button buttonActivityUserTwitterConnect;
	private ImageButton imageButtonTwitterAction;
	private TextView textViewTwitterFollowersCount;

	/**
	 * Assigned in updateControls, not in onCreate; onActivityResult and the video click read it
	 * and rely on updateControls having already run from onCreate.
	 */
	private AppInstance appInstance;
	private FollowAsync followAsync;
	private TwittAsync twittAsync;
	private TwitterRequestTokenAsync twitterRequestTokenAsync;
	/**
	 * Written by TwitterRequestTokenAsync.onPostExecute and read by AccessTokenAsync, since
	 * exchanging the callback for an access token needs the same request token that produced the
	 * authentication URL.
	 */
	private RequestToken requestToken;
	private AccessTokenAsync accessTokenAsync;
	private TwitterDataAsync twitterDataAsync;
	private Button playVideo;

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so coming back from the browser or the
		// authentication screen sends the screen name again.
		Utility.sendGoogleAnalytics(getResources().getString(
				R.string._SN_NEWS_FEED_ACTION), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the Facebook SDK before the layout that contains the LikeView is inflated.
		Settings.sdkInitialize(this);
		activity = this;
		setContentView(R.layout.activity_newsfeed_action);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		imageViewNewsFeedAds = (ImageView) findViewById(R.id.imageViewNewsFeedAds);
		textViewNewsFeedTitle = (TextView) findViewById(R.id.textViewNewsFeedTitle);
		textViewNewsFeedNewsBody = (TextView) findViewById(R.id.textViewNewsFeedNewsBody);
		textViewNewsFeedCounterFirst = (TextView) findViewById(R.id.textViewNewsFeedCounterFirst);
		textViewTwitterData = (TextView) findViewById(R.id.textViewTwitterData);
		textViewTwitterFollowersCount = (TextView) findViewById(R.id.textViewTwitterFollowersCount);
		viewReadMore = (LinearLayout) findViewById(R.id.viewReadMore);
		viewTwitterActions = (RelativeLayout) findViewById(R.id.viewTwitterActions);
		viewTwitterFollowerCounts = (FrameLayout) findViewById(R.id.viewTwitterFollowerCounts);
		viewTwitterConnect = (LinearLayout) findViewById(R.id.viewTwitterConnect);
		buttonNewsFeedActivityActionMore = (Button) findViewById(R.id.buttonNewsFeedActivityActionMore);
		buttonActivityUserTwitterConnect = (Button) findViewById(R.id.buttonActivityUserTwitterConnect);
		imageButtonTwitterAction = (ImageButton) findViewById(R.id.imageButtonTwitterAction);

		likeView = (LikeView) findViewById(R.id.facebook_like);
		// The box-count style shows the like count in a box, with the auxiliary view placed
		// inline.
		likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);

		playVideo = (Button) findViewById(R.id.buttonYoutubePlay);

		// All four buttons share one listener class, which switches on the clicked view id.
		playVideo.setOnClickListener(new CustomOnClickListener(this));
		buttonNewsFeedActivityActionMore.setOnClickListener(new CustomOnClickListener(
				this));
		buttonActivityUserTwitterConnect
				.setOnClickListener(new CustomOnClickListener(this));
		imageButtonTwitterAction.setOnClickListener(new CustomOnClickListener(
				this));

		// The Twitter button starts disabled. For type 5 it is enabled as soon as a token is
		// stored; for type 4 only when TwitterDataAsync reports the account is not yet followed.
		imageButtonTwitterAction.setEnabled(false);

		// Fills the screen from the selected model and records an impression.
		updateControls();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// handleOnActivityResult returns true when the result belongs to the like flow; an action
		// record is merged for any result it handles.
		if (LikeView.handleOnActivityResult(this, requestCode, resultCode, data)) {
			DataSource dataSource = DataSource.instanceDataSource(this);
			if (!dataSource.isOpen()) {
				dataSource.openDataSource();
			}
			// appInstance was set by updateControls during onCreate, so the model here is the one
			// on screen.
			NewsFeedModel newsFeedModel = appInstance.getSelectedNewsFeedModel();

			// save action-date and update operation date if user pressed like
			// button
			ActionInfoModel actionInfoModel = new ActionInfoModel();
			actionInfoModel.setAdsId(newsFeedModel.getNewsfeedId());
			actionInfoModel.setOperationDate(Utility.getDateAsInt());
			actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);
			actionInfoModel.setAdsMethod(BusinessConstants.ADS_METHOD_ACTION);
			actionInfoModel.setActionMethod(newsFeedModel.getActionMethodType());

			// The upload service starts only after a successful merge; on a DBException the source
			// is closed and nothing is uploaded.
			try {
				dataSource.mergeActionInfoModel(actionInfoModel);
				if (dataSource.isOpen()) {
					dataSource.closeDataSource();
				}

				// upload user info to the server
				Intent activityIntent = new Intent(this,
						UploadUserActivityService.class);
				startService(activityIntent);

			} catch (DBException e) {
				Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
				if (dataSource.isOpen()) {
					dataSource.closeDataSource();
				}
			}
		}

		// This check is independent of the like check above; it matches on resultCode, which is
		// parsed from a string resource and is the code the authentication activity returns with
		// the callback URL.
		if (Integer
				.parseInt(getResources().getString(
						R.string._RESPONSE_FROM_TWITTER_AUTH_TO_USERINFO)) == resultCode) {
			Bundle bundle = data.getExtras();
			String url = bundle.getString(getResources().getString(
					R.string._B_TWIT_CALLBACK_URL));
			// The task reads the requestToken field kept from the earlier request-token step
			// together with this URL.
			accessTokenAsync = new AccessTokenAsync(this);
			accessTokenAsync.execute(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so UI and database work
		// is not run against a destroyed activity; each isCancelled check in onPostExecute guards
		// the same case.
		if (twitterDataAsync != null && !twitterDataAsync.isCancelled()) {
			twitterDataAsync.cancel(true);
		}

		if (twitterRequestTokenAsync != null
				&& !twitterRequestTokenAsync.isCancelled()) {
			twitterRequestTokenAsync.cancel(true);
		}

		if (accessTokenAsync != null && !accessTokenAsync.isCancelled()) {
			accessTokenAsync.cancel(true);
		}

		if (followAsync != null && !followAsync.isCancelled()) {
			followAsync.cancel(true);
		}

		if (twittAsync != null && !twittAsync.isCancelled()) {
			twittAsync.cancel(true);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the activity; true is returned for every item, including ones not
		// handled here.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Rebuilds the whole screen from the selected model and is rerun after a follow succeeds and
	 * after the token step. Only these four containers are hidden first, so likeView and the play
	 * button stay as they were.
	 */
	private void updateControls() {
		// reset UI
		viewReadMore.setVisibility(View.GONE);
		viewTwitterConnect.setVisibility(View.GONE);
		viewTwitterActions.setVisibility(View.GONE);
		viewTwitterFollowerCounts.setVisibility(View.GONE);

		appInstance = AppInstance.getInstance();
		NewsFeedModel newsFeedModel = appInstance.getSelectedNewsFeedModel();

		// The impression count is a boxed Integer; when it is null the previous text is left in
		// place.
		if (newsFeedModel.getImpressionCount() != null) {
			textViewNewsFeedCounterFirst.setText(Integer
					.toString(newsFeedModel.getImpressionCount()));
		}

		if (newsFeedModel.getTitle() != null) {
			textViewNewsFeedTitle.setText(newsFeedModel.getTitle());
		}

		if (newsFeedModel.getDescription() != null) {
			textViewNewsFeedNewsBody.setText(newsFeedModel.getDescription());
		}

		// TwitterDataAsync starts only when both image fields are set, and it contacts Twitter
		// only for the follow type when a token is stored.
		if (newsFeedModel.getNewsFeedImgUrl() != null
				&& newsFeedModel.getLargeImgName() != null) {
			twitterDataAsync = new TwitterDataAsync(this, newsFeedModel);
			twitterDataAsync.execute();
		}

		if (newsFeedModel.getCategoryName() != null) {
			// An empty title is set when there is no category, so an earlier title does not
			// remain.
			getSupportActionBar().setTitle(newsFeedModel.getCategoryName());
		} else {
			getSupportActionBar().setTitle("");
		}

		if (newsFeedModel.getNewsFeedImgUrl() != null
				&& newsFeedModel.getLargeImgName() != null) {
			// set image
			Picasso.with(this)
					.load(newsFeedModel.getNewsFeedImgUrl()
							+ newsFeedModel.getLargeImgName())
					.placeholder(R.drawable.default_image_big_size)
					.into(imageViewNewsFeedAds);

			// save impression date and update operation date
			ActionInfoModel actionInfoModel = new ActionInfoModel();
			actionInfoModel.setAdsId(newsFeedModel.getNewsfeedId());
			actionInfoModel.setOperationDate(Utility.getDateAsInt());
			actionInfoModel
					.setAdsMethod(BusinessConstants.ADS_METHOD_IMPRESSION);
			actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);

			DataSource dataSource = DataSource.instanceDataSource(this);
			if (!dataSource.isOpen()) {
				dataSource.openDataSource();
			}
			// The catch closes the source, and the isOpen check below keeps it from being closed
			// twice; unlike the action paths, no upload is started for impressions.
			try {
				dataSource.mergeActionInfoModel(actionInfoModel);

			} catch (DBException e) {
				Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
				if (dataSource.isOpen()) {
					dataSource.closeDataSource();
				}
			}
			if (dataSource.isOpen()) {
				dataSource.closeDataSource();
			}
		}

		// action page method
		if (newsFeedModel.getActionMethodType() != null) {

			// The null check above guards the unboxing of the Integer in this switch; a type that
			// matches no case leaves every action view hidden.
			switch (newsFeedModel.getActionMethodType()) {

			case BusinessConstants.ACTION_METHOD_SITE:
				viewReadMore.setVisibility(View.VISIBLE);
				break;

			case BusinessConstants.ACTION_METHOD_FACE_LIKE:
				// The action data is used as the object id to like.
				likeView.setObjectId(newsFeedModel.getActionMethodData());
				likeView.setVisibility(View.VISIBLE);
				break;

			case BusinessConstants.ACTION_METHOD_TWITT_FOLLOW:
				if (newsFeedModel.getActionMethodData() != null) {
					textViewTwitterData.setText(String.format(
							getResources().getString(
									R.string._PATTERN_TWITTER_FOLLOW),
							newsFeedModel.getActionMethodData()));

				}

				// A token stored in shared preferences decides between the connect view and the
				// action views; in the follow case the action button stays disabled until
				// TwitterDataAsync reports that the account is not followed.
				SharedPreferences sharedPreferencesTwittFollow = getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);

				String twittTokenFollow = sharedPreferencesTwittFollow
						.getString(getResources().getString(
								R.string._SP_TWITT_TOKEN), null);
				if (twittTokenFollow == null) {
					viewTwitterConnect.setVisibility(View.VISIBLE);
				} else {
					viewTwitterActions.setVisibility(View.VISIBLE);
					viewTwitterFollowerCounts.setVisibility(View.VISIBLE);
				}

				break;

			case BusinessConstants.ACTION_METHOD_TWITT_TWITT:
				if (newsFeedModel.getActionMethodData() != null) {
					textViewTwitterData.setText(String.format(
							getResources().getString(
									R.string._PATTERN_TWITTER_TWITT),
							newsFeedModel.getActionMethodData()));
				}

				SharedPreferences sharedPreferencesTwitt = getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);

				String twittTokenTwitt = sharedPreferencesTwitt.getString(
						getResources().getString(R.string._SP_TWITT_TOKEN),
						null);
				if (twittTokenTwitt == null) {
					viewTwitterConnect.setVisibility(View.VISIBLE);
				} else {
					viewTwitterActions.setVisibility(View.VISIBLE);
					// For posting, the action button is enabled as soon as a token exists, with no
					// check against Twitter.
					imageButtonTwitterAction.setEnabled(true);
				}

				break;

			// This case both shows the play button and opens the player right away, with the same
			// extras as the click handler, each time updateControls reaches it.
			case BusinessConstants.ACTION_METHOD_YOUTUBE_VIDEO:
				playVideo.setVisibility(View.VISIBLE);
				Log.d("testVIDEO",
						"NewsFeedAction buttonYoutubePlay pressed");
				Intent intent = new Intent(this, YoutubePlayerActivity.class);
				intent.putExtra("VIDEO", appInstance.getSelectedNewsFeedModel()
						.getActionMethodData());
				intent.putExtra("REQUEST", BusinessConstants.REQUEST_NEWSFEED);
				Log.d("testVIDEO", "NewsFeedAction "
						+ appInstance.getSelectedNewsFeedModel().getActionMethodData());
				activity.startActivity(intent);
				break;

			}
		}
	}

	// //////////////////////////////// Inner Classes ////////////////////////

	// ******************* Custom On Click Listener****************
	private class CustomOnClickListener implements View.OnClickListener {
		/**
		 * The outer activity; the listener also reads the outer appInstance field and writes the
		 * outer task fields.
		 */
		private Activity activity;

		public CustomOnClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonYoutubePlay:
				Log.d("testVIDEO",
						"NewsFeedAction buttonYoutubePlay pressed");
				Intent intent = new Intent(activity, YoutubePlayerActivity.class);
				// Uses the outer appInstance field, which updateControls set before any click
				// could happen.
				intent.putExtra("VIDEO", appInstance.getSelectedNewsFeedModel()
						.getActionMethodData());
				intent.putExtra("REQUEST", BusinessConstants.REQUEST_NEWSFEED);
				Log.d("testVIDEO", "NewsFeedAction "
						+ appInstance.getSelectedNewsFeedModel().getActionMethodData());
				activity.startActivity(intent);
				break;

			case R.id.buttonActivityUserTwitterConnect:
				// Request token
				twitterRequestTokenAsync = new TwitterRequestTokenAsync(activity);
				twitterRequestTokenAsync.execute();
				break;

			case R.id.buttonNewsFeedActivityActionMore:
				// Load Webpage
				Bundle bundle = new Bundle();
				// Only a request code read from a resource is put in the bundle; no URL is passed
				// from here.
				bundle.putInt(getResources().getString(R.string._B_REQUEST),
						Integer.parseInt(getResources().getString(
								R.string._REQUEST_TO_BROW_FROM_NEWS)));
				Intent intentBrowser = new Intent(activity,
						BrowserActivity.class);
				intentBrowser.putExtras(bundle);
				activity.startActivity(intentBrowser);
				break;

			case R.id.imageButtonTwitterAction:
				// This local variable hides the outer field but gets the same singleton from
				// getInstance.
				AppInstance appInstance = AppInstance.getInstance();

				if (appInstance.getSelectedNewsFeedModel().getActionMethodType() != null) {

					// Only the two Twitter types start a task; the action button is shown only in
					// those two cases.
					switch (appInstance.getSelectedNewsFeedModel()
							.getActionMethodType()) {

					case BusinessConstants.ACTION_METHOD_TWITT_FOLLOW:
						// follow asynch
						followAsync = new FollowAsync(activity,
								appInstance.getSelectedNewsFeedModel());
						followAsync.execute();
						break;

					case BusinessConstants.ACTION_METHOD_TWITT_TWITT:
						// twitt asynch
						twittAsync = new TwittAsync(activity,
								appInstance.getSelectedNewsFeedModel());
						twittAsync.execute();
						break;
					}
				}
				break;
			}
		}
	}

	// ******************** Asynch Task ****************
	private class TwitterDataAsync extends
			AsyncTask<Void, Void, ActionPredictionModel> {
		/**
		 * The model is captured when the task is created, and onPostExecute checks the same model.
		 */
		private NewsFeedModel newsFeedModel;
		private Activity activity;

		public TwitterDataAsync(Activity activity, NewsFeedModel newsFeedModel) {
			this.activity = activity;
			this.newsFeedModel = newsFeedModel;
		}

		@Override
		protected ActionPredictionModel doInBackground(Void... params) {
			ActionPredictionModel actionPredictionModel = new ActionPredictionModel();
			SharedPreferences preferences = getSharedPreferences(getResources()
					.getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			String twittToken = preferences.getString(getResources().getString(
					R.string._SP_TWITT_TOKEN), null);
			if (twittToken != null
					&& newsFeedModel.getActionMethodType() != null
					&& newsFeedModel.getActionMethodType() == BusinessConstants.ACTION_METHOD_TWITT_FOLLOW) {
				TwitterOperations twitterOperations = new TwitterOperations();
				actionPredictionModel = twitterOperations.getAboutTwitterData(
						newsFeedModel.getActionMethodData(), activity);
			}

			return actionPredictionModel;
		}

		@Override
		protected void onPostExecute(ActionPredictionModel actionPredictionModel) {
			super.onPostExecute(actionPredictionModel);

			// For the follow type, the button is enabled only when the account is not yet
			// followed, and the follower count text is filled from getFollowingCount.
			if (!isCancelled()) {
				if (newsFeedModel.getActionMethodType() != null
						&& newsFeedModel.getActionMethodType() == BusinessConstants.ACTION_METHOD_TWITT_FOLLOW) {
					if (!actionPredictionModel.isFollowed()) {
						imageButtonTwitterAction.setEnabled(true);
					}

					textViewTwitterFollowersCount
							.setText(String.format(
									getResources()
											.getString(
													R.string._PATTERN_TWITTER_FOLLOWERS_COUNT),
									Integer.toString(actionPredictionModel
											.getFollowingCount())));
				}
			}

		}

	}

	// **************** FollowAsync ******************
	private class FollowAsync extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The loading dialog shown while the follow request runs.
		 */
		private DialogFragment dialog;
		private Activity activity;
		private NewsFeedModel newsFeedModel;

		public FollowAsync(Activity activity, NewsFeedModel newsFeedModel) {
			this.activity = activity;
			this.newsFeedModel = newsFeedModel;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created only once per task instance; a new task is built for each
			// click.
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TwitterOperations twitterOperations = new TwitterOperations();
			// The action data is passed as the account to follow.
			return twitterOperations.follow(activity,
					newsFeedModel.getActionMethodData());

		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			super.onPostExecute(isSuccessful);
			if (!isCancelled()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (isSuccessful) {
					// Disabling the button after success stops a second follow from the same
					// screen.
					imageButtonTwitterAction.setEnabled(false);

					// save action date
					ActionInfoModel actionInfoModel = new ActionInfoModel();
					actionInfoModel.setAdsId(newsFeedModel.getNewsfeedId());
					actionInfoModel.setOperationDate(Utility.getDateAsInt());
					actionInfoModel
							.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);
					actionInfoModel
							.setAdsMethod(BusinessConstants.ADS_METHOD_ACTION);
					actionInfoModel.setActionMethod(newsFeedModel
							.getActionMethodType());

					DataSource dataSource = DataSource
							.instanceDataSource(activity);
					if (!dataSource.isOpen()) {
						dataSource.openDataSource();
					}
					try {
						dataSource.mergeActionInfoModel(actionInfoModel);

					} catch (DBException e) {
						Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
					}

					// The upload service starts whenever the source is still open here, and that
					// includes the case where the merge threw, since the catch above does not
					// close it.
					if (dataSource.isOpen()) {
						dataSource.closeDataSource();

						// upload user info to the server
						Intent intent = new Intent(activity,
								UploadUserActivityService.class);
						activity.startService(intent);
					}
					// Rerunning updateControls resets every action view, merges another impression
					// and restarts TwitterDataAsync, which decides again whether the follow
					// button is enabled.
					updateControls();
				}
			}

		}

	}

	// *********************** TwittAsync ******************
	private class TwittAsync extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The loading dialog, the model captured at click time and the activity used for Twitter
		 * calls and the data source.
		 */
		private DialogFragment dialog;
		private NewsFeedModel newsFeedModel;
		private Activity activity;

		public TwittAsync(Activity activity, NewsFeedModel newsFeedModel) {
			this.activity = activity;
			this.newsFeedModel = newsFeedModel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TwitterOperations twitterOperations = new TwitterOperations();
			return twitterOperations.postTwitt(activity,
					newsFeedModel.getActionMethodData());
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			super.onPostExecute(isSuccessful);
			if (!isCancelled()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (isSuccessful) {
					// Disabling the button after a successful post stops a repeat post from this
					// screen.
					imageButtonTwitterAction.setEnabled(false);

					DataSource dataSource = DataSource
							.instanceDataSource(activity);
					if (!dataSource.isOpen()) {
						dataSource.openDataSource();
					}

					// save action date
					ActionInfoModel actionInfoModel = new ActionInfoModel();
					actionInfoModel.setAdsId(newsFeedModel.getNewsfeedId());
					actionInfoModel.setOperationDate(Utility.getDateAsInt());
					actionInfoModel
							.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);
					actionInfoModel
							.setAdsMethod(BusinessConstants.ADS_METHOD_ACTION);
					actionInfoModel.setActionMethod(newsFeedModel
							.getActionMethodType());
					// As in the like path, the upload service starts only when the merge succeeds.
					try {
						dataSource.mergeActionInfoModel(actionInfoModel);
						if (dataSource.isOpen()) {
							dataSource.closeDataSource();
						}

						// upload user info to the server
						Intent intent = new Intent(activity,
								UploadUserActivityService.class);
						activity.startService(intent);

					} catch (DBException e) {
						Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
						if (dataSource.isOpen()) {
							dataSource.closeDataSource();
						}
					}
				}
			}
		}

	}

	// *********************** TwitterRequestTokenAsync ******************
	private class TwitterRequestTokenAsync extends
			AsyncTask<Void, Void, RequestToken> {
		/**
		 * The activity used for the token request and for starting the authentication screen.
		 */
		private Activity activity;
		private DialogFragment dialog;

		public TwitterRequestTokenAsync(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
		}

		@Override
		protected RequestToken doInBackground(Void... params) {
			// Stays null when getRequestToken throws a TwitterException, and onPostExecute reports
			// null as a connection problem.
			RequestToken requestToken = null;

			TwitterOperations twitterOperations = new TwitterOperations();

			try {
				requestToken = twitterOperations.getRequestToken(activity);
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return requestToken;
		}

		@Override
		protected void onPostExecute(RequestToken result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Stored in the outer field so AccessTokenAsync can use it after the
				// authentication activity returns.
				requestToken = result;

				if (requestToken != null
						&& requestToken.getAuthenticationURL() != null) {
					Bundle bundle = new Bundle();
					bundle.putString(getResources()
							.getString(R.string._B_URL), result
							.getAuthenticationURL());
					Intent intent = new Intent(activity,
							TwitterAuthenticationActivity.class);
					intent.putExtras(bundle);
					// The request code comes from a resource, but onActivityResult recognises this
					// flow by its result code only.
					activity.startActivityForResult(
							intent,
							Integer.parseInt(getResources().getString(
									R.string._REQUEST_DEFAULT)));
				} else {
					// The dialog field now holds the informative dialog instead of the dismissed
					// loading one.
					dialog = new InformativeDialog(MessageConstants.SERVER_CONNECTION_PROBLEM);
					dialog.show(getSupportFragmentManager(), "");
				}
			}
		}

	}

	// *************************** AccessTokenAsync *******************************
	private class AccessTokenAsync extends AsyncTask<String, Void, AccessToken> {
		/**
		 * Created in doInBackground and reused in onPostExecute to save the token.
		 */
		private TwitterOperations twitterOperations;
		private DialogFragment dialog;
		private Activity activity;

		public AccessTokenAsync(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
			super.onPreExecute();
		}

		@Override
		protected AccessToken doInBackground(String... callbackUrl) {

			AccessToken accessToken = null;
			twitterOperations = new TwitterOperations();
			// callbackUrl[0] is the URL passed to execute; either exception leaves accessToken
			// null, and onPostExecute then reports a connection problem.
			try {
				accessToken = twitterOperations.getAccessToken(requestToken,
						callbackUrl[0], activity);
			} catch (URISyntaxException | TwitterException e) {

			}
			return accessToken;
		}

		@Override
		protected void onPostExecute(AccessToken result) {

			if (!isCancelled()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// twitterOperations is null only if doInBackground never ran. A null result skips
				// saving and is told to the user, and updateControls then still shows the connect view.
				if (twitterOperations != null && result != null) {
					twitterOperations.saveAccessToken(result, activity);
				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_CONNECTION_PROBLEM);
					dialog.show(getSupportFragmentManager(), "");
				}
				// Runs after both outcomes; after a saved token the action views replace the
				// connect view.
				updateControls();
			}
			// The superclass call comes after the local handling, and it runs even when the task
			// is cancelled.
			super.onPostExecute(result);
		}
	}

}
