/*
 * Shows the ad held as the selected ad in the AppInstance singleton as a full-screen screen,
 * records one impression for it, and offers the action that matches its action method type: a site
 * link, a Twitter follow or tweet, a YouTube video or an app install. updateControls reads that
 * shared selection and the Twitter token in SharedPreferences to decide which sections are
 * visible. Connecting to Twitter takes several steps in order: TwitterRequestTokenAsync stores a
 * request token and opens TwitterAuthenticationActivity, onActivityResult passes the callback URL
 * to AccessTokenAsync, and that task saves the access token and calls updateControls again.
 * FollowAsync and TwittAsync perform the action, record it through AdsOperations, and either
 * refresh the screen or close it.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.ActionPredictionModel;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.AdsOperations;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.TwitterOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;

import java.net.URISyntaxException;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Each background task started here is an inner class, so it reads outer fields such as
 * requestToken, appInstance and the views directly.
 */
public class IdleActivity extends ActionBarActivity {
	private ImageButton imageButtonTwitterAction;
	private FrameLayout viewTwitterFollowerCounts;
	private RelativeLayout viewTwitterActions;
	private LinearLayout viewTwitterConnect;
	private Button buttonNewsFeedActivityActionMore;
	private TextView textViewTwitterData;
	private TextView textViewTwitterFollowersCount;
	/**
	 * Holds this activity so listeners and tasks can pass it on as a Context or call finish and
	 * startActivity on it.
	 */
	private Activity activity;
	private Button buttonPlayVideo;
	private TextView textViewAdsBody;
	private TextView textViewAdsTitle;
	private AppInstance appInstance;
	private ImageView imageViewIdleActivityAds; 
	private TextView textViewIdleActivityCategoryName;
	/**
	 * updateControls can run several times for one instance, and this flag limits the image load
	 * and the impression record to the first run.
	 */
	private boolean impressionImageDownloaded;
	private LinearLayout viewReadMore;
	private LinearLayout viewInstallApp;
	private Button buttonActionInstallApp;
	/**
	 * Written by TwitterRequestTokenAsync on the UI thread and read by AccessTokenAsync in the
	 * background, so it must be set before the authentication result arrives.
	 */
	private RequestToken requestToken;
	private Button buttonActivityUserTwitterConnect;
	private ImageView imageViewIdleActivityClose;
	
	/**
	 * Kept so onDestroy can cancel them; starting a new task of the same kind replaces the
	 * reference, so only the latest task of each kind is cancelled.
	 */
	private AccessTokenAsync accessTokenAsync; 
	private TwitterDataAsync twitterDataAsync;
	private TwittAsync twittAsync;
	private FollowAsync followAsync;
	private TwitterRequestTokenAsync twitterRequestTokenAsync; 
	
	/**
	 * Sends an analytics screen hit named by a string resource each time the activity becomes
	 * visible, including on return from the video, browser or auth screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_IDLE_ACTIVITY), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// Window features have to be requested before setContentView; the screen is full screen
		// with no title, the action bar overlays content, and FLAG_DISMISS_KEYGUARD lets it appear
		// over the keyguard.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// set current view
		setContentView(R.layout.activity_idle);
		imageViewIdleActivityAds = (ImageView) findViewById(R.id.imageViewNewsFeedAds);

		// On Honeycomb and earlier the support action bar is hidden as well.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().hide();
		}

		textViewIdleActivityCategoryName = (TextView) findViewById(R.id.textViewIdleActivityCategoryName);
		textViewAdsBody = (TextView) findViewById(R.id.textViewAdsBody);
		textViewAdsTitle = (TextView) findViewById(R.id.textViewNewsFeedTitle);
		textViewTwitterData = (TextView) findViewById(R.id.textViewTwitterData);
		textViewTwitterFollowersCount = (TextView) findViewById(R.id.textViewTwitterFollowersCount);

		imageViewIdleActivityClose = (ImageView) findViewById(R.id.imageViewIdleActivityClose);
		imageViewIdleActivityClose.setOnClickListener(new CustomOnClickListener(activity));
		viewReadMore = (LinearLayout) findViewById(R.id.viewReadMore);
		viewInstallApp = (LinearLayout) findViewById(R.id.viewInstallApp);
		viewTwitterActions = (RelativeLayout) findViewById(R.id.viewTwitterActions);
		viewTwitterFollowerCounts = (FrameLayout) findViewById(R.id.viewTwitterFollowerCounts);
		viewTwitterConnect = (LinearLayout) findViewById(R.id.viewTwitterConnect);

		buttonPlayVideo = (Button) findViewById(R.id.buttonYoutubePlay);
		buttonPlayVideo.setOnClickListener(new CustomOnClickListener(activity));

		buttonNewsFeedActivityActionMore = (Button) findViewById(R.id.buttonNewsFeedActivityActionMore);
		buttonNewsFeedActivityActionMore.setOnClickListener(new CustomOnClickListener(activity));

		buttonActivityUserTwitterConnect = (Button) findViewById(R.id.buttonActivityUserTwitterConnect);
		buttonActivityUserTwitterConnect.setOnClickListener(new CustomOnClickListener(activity));
		buttonActionInstallApp = (Button) findViewById(R.id.buttonActionInstallApp);
		buttonActionInstallApp.setOnClickListener(new CustomOnClickListener(activity));
		imageButtonTwitterAction = (ImageButton) findViewById(R.id.imageButtonTwitterAction);
		// Stays disabled until updateControls (tweet case) or TwitterDataAsync (follow case, not
		// yet followed) enables it.
		imageButtonTwitterAction.setEnabled(false);
		imageButtonTwitterAction.setOnClickListener(new CustomOnClickListener(activity));

		// Fills the views from the current selected ad; if none is selected, every optional
		// section stays hidden.
		updateControls();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode, not the requestCode, is compared with an integer parsed from a string
		// resource; on a match the extras are read from data, so the auth screen must return an
		// Intent carrying the callback URL under the _B_TWIT_CALLBACK_URL key.
		if(Integer.parseInt(getResources().getString(R.string._RESPONSE_FROM_TWITTER_AUTH_TO_USERINFO)) == resultCode){
			Bundle bundle = data.getExtras();
			String url = bundle.getString(getResources().getString(R.string._B_TWIT_CALLBACK_URL));
			accessTokenAsync = new AccessTokenAsync(activity);
			accessTokenAsync.execute(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appInstance = AppInstance.getInstance();
		// Clears the shared selection, so any later code reading getSelectedAds gets null until
		// another ad is selected.
		appInstance.setSelectedAds(null);
		
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so none of these tasks
		// touches views or dialogs after the activity is gone; cancel(true) also interrupts a
		// running background thread.
		if(accessTokenAsync != null && ! accessTokenAsync.isCancelled()){
			accessTokenAsync.cancel(true);
		}
		
		if(twitterDataAsync != null && ! twitterDataAsync.isCancelled()){
			twitterDataAsync.cancel(true);
		}
		
		if(twittAsync != null && ! twittAsync.isCancelled()){
			twittAsync.cancel(true);
		}
		
		if(followAsync != null && ! followAsync.isCancelled()){
			followAsync.cancel(true);
		}
		
		if(twitterRequestTokenAsync != null && ! twitterRequestTokenAsync.isCancelled()){
			twitterRequestTokenAsync.cancel(true);
		}
	}

	/**
	 * Rebuilds the visible section from the selected ad and may run several times: after creation,
	 * after a token is saved, and after a successful follow. The Twitter sections are
	 * hidden first, and each call starts a new TwitterDataAsync.
	 */
	private void updateControls(){
		viewReadMore.setVisibility(View.GONE);
		viewTwitterConnect.setVisibility(View.GONE);
		viewTwitterActions.setVisibility(View.GONE);
		viewTwitterFollowerCounts.setVisibility(View.GONE);
		// Both the selection and its model may be null; if either is, only the hidden sections
		// remain and no task starts.
		appInstance = AppInstance.getInstance();
		LocalAdvertismentModel localAdvertismentModel = appInstance.getSelectedAds();
		AdvertismentModel advertismentModel = null;
		if(localAdvertismentModel != null){
			advertismentModel = localAdvertismentModel.getAdvertismentModel();
		}
		if(advertismentModel != null){
			twitterDataAsync = new TwitterDataAsync(activity, advertismentModel);
			twitterDataAsync.execute();

			// Reads the same model again through the singleton; it matches advertismentModel
			// unless the selection changed in between.
			AdvertismentModel model = appInstance.getSelectedAds().getAdvertismentModel();
			if(! impressionImageDownloaded){
				// Loads the ad image stored locally under the ad's id, showing the big default
				// image until it is loaded or if it is missing.
				Picasso.with(this).load(Utility.getOuputAdsContentFile(activity, model.getId())).
				placeholder(R.drawable.default_image_big_size).into(imageViewIdleActivityAds);
				impressionImageDownloaded = true;

				// The impression is recorded with ADS_TYPE_CALL and ADS_METHOD_IMPRESSION and
				// today's date from Utility.getDateAsInt, keyed by the ad id and its action method
				// type.
				ActionInfoModel actionInfoModel =  new ActionInfoModel();
				actionInfoModel.setAdsId(localAdvertismentModel.getAdvertismentModel().getId());
				actionInfoModel.setActionMethod(localAdvertismentModel.getAdvertismentModel().getActionMethodType());
				actionInfoModel.setOperationDate(Utility.getDateAsInt());
				actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_CALL);
				actionInfoModel.setAdsMethod(BusinessConstants.ADS_METHOD_IMPRESSION);

				// The data source is opened only if needed and closed afterwards whether the merge
				// succeeded or not; after a DBException the catch closes it and the later isOpen
				// check skips the second close.
				DataSource dataSource = DataSource.instanceDataSource(activity);
				if(! dataSource.isOpen()){
					dataSource.openDataSource();
				}

				try {
					dataSource.mergeActionInfoModel(actionInfoModel);
				} catch (DBException e) {
					Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
					if(dataSource.isOpen()){
						dataSource.closeDataSource();
					}
				}

				if(dataSource.isOpen()){
					dataSource.closeDataSource();
				}
			}

			textViewIdleActivityCategoryName.setText(model.getCategory());
			// A null description or title is shown as an empty string, so the views never keep
			// text from an earlier call.
			if(model.getDescription() != null){
				textViewAdsBody.setText(model.getDescription());
			} else {
				textViewAdsBody.setText("");
			}
			if(model.getTitle() != null){
				textViewAdsTitle.setText(model.getTitle());
			}else {
				textViewAdsTitle.setText("");
			}
			// With no action data, none of the action sections is shown and only the category,
			// texts and image are filled.
			if(model.getActionMethodData() != null){
				switch (model.getActionMethodType()) {
				case BusinessConstants.ACTION_METHOD_SITE:
					viewReadMore.setVisibility(View.VISIBLE);
					break;
				case BusinessConstants.ACTION_METHOD_TWITT_FOLLOW:
					if(model.getActionMethodData() != null){
						// The pattern resource receives the action data as its single argument.
						textViewTwitterData.setText(String.format(getResources().getString(R.string._PATTERN_TWITTER_FOLLOW),
								model.getActionMethodData()));
					}
					// No stored token means the connect prompt is shown; with a token the actions
					// appear but the button stays disabled until TwitterDataAsync reports the
					// account is not yet followed.
					SharedPreferences sharedPreferencesTwittFollow = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),Context.MODE_PRIVATE);
					String twittTokenFollow = sharedPreferencesTwittFollow.getString(getResources().getString(R.string._SP_TWITT_TOKEN), null);
					if(twittTokenFollow == null ){
						viewTwitterConnect.setVisibility(View.VISIBLE);
					} else {
						viewTwitterActions.setVisibility(View.VISIBLE);
						viewTwitterFollowerCounts.setVisibility(View.VISIBLE);
					}
					break;
				case BusinessConstants.ACTION_METHOD_TWITT_TWITT:
					if(model.getActionMethodData() != null){
						textViewTwitterData.setText(String.format(getResources().getString(R.string._PATTERN_TWITTER_TWITT),
								model.getActionMethodData()));
					}
					// Unlike the follow case, a stored token enables the tweet button at once, and
					// no follower count is shown.
					SharedPreferences sharedPreferencesTwitt = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),Context.MODE_PRIVATE);
					String twittTokenTwitt = sharedPreferencesTwitt.getString(getResources().getString(R.string._SP_TWITT_TOKEN), null);
					if(twittTokenTwitt == null ){
						viewTwitterConnect.setVisibility(View.VISIBLE);
					} else {
						viewTwitterActions.setVisibility(View.VISIBLE);
						imageButtonTwitterAction.setEnabled(true);
					}
					break;
				case BusinessConstants.ACTION_METHOD_YOUTUBE_VIDEO:
					// Besides showing the play button, the player is launched right away each time
					// updateControls reaches this case, with the same VIDEO and REQUEST extras the
					// play button sends.
					buttonPlayVideo.setVisibility(View.VISIBLE);
					// start the video right away
					Log.d("testVIDEO", "IdleActivity buttonYoutubePlay pressed");
					Intent youtubeIntent =
							new Intent(activity,YoutubePlayerActivity.class);
					youtubeIntent.putExtra("VIDEO",appInstance.getSelectedAds().getAdvertismentModel().getActionMethodData());
					youtubeIntent.putExtra("REQUEST",BusinessConstants.REQUEST_ADS);
					activity.startActivity(youtubeIntent);
					break;
				case BusinessConstants.ACTION_METHOD_DOWNLOAD_APP:
					viewInstallApp.setVisibility(View.VISIBLE);
					if(model.getActionMethodData() != null){
						// If the package named by the action data is already installed, the
						// install button is relabeled and disabled; otherwise it keeps its layout
						// text.
						if(Utility.appInstalledOrNot(model.getActionMethodData(), this)){
							buttonActionInstallApp.setText(getResources().getString(R.string.button_installed_application));
							buttonActionInstallApp.setEnabled(false);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * One instance is attached to each clickable view, and onClick picks the behaviour by view id,
	 * so a new button needs its own case here.
	 */
	private class CustomOnClickListener implements View.OnClickListener {
		private Activity activity;

		public CustomOnClickListener(Activity activity){
			this.activity = activity;
		}

		@SuppressWarnings("synthetic-access")
		@Override 
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageViewIdleActivityClose:
				activity.finish();
				break;
			case R.id.buttonYoutubePlay:
				Log.d("testVIDEO", "IdleActivity buttonYoutubePlay pressed");
				Intent youtubeIntent =
						new Intent(activity,YoutubePlayerActivity.class);
				// Reads the appInstance field set by updateControls and dereferences the selection
				// without a null check.
				youtubeIntent.putExtra("VIDEO",appInstance.getSelectedAds().getAdvertismentModel().getActionMethodData());
				youtubeIntent.putExtra("REQUEST",BusinessConstants.REQUEST_ADS);
				Log.d("testVIDEO", "IdleActivity "+appInstance.getSelectedAds().getAdvertismentModel().getActionMethodData());
				activity.startActivity(youtubeIntent);
				break;
			case R.id.buttonActivityUserTwitterConnect:
				// The first step of the Twitter connect flow; its result leads to
				// TwitterAuthenticationActivity and then to onActivityResult.
				twitterRequestTokenAsync = new TwitterRequestTokenAsync(activity);
				twitterRequestTokenAsync.execute();
				break;
			case R.id.buttonActionInstallApp:
				try {
					// The market: scheme is tried first; if no activity handles it,
					// ActivityNotFoundException falls back to the web Play Store page with the
					// same id, for example action data "a.b" gives details?id=a.b in either URL.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ appInstance.getSelectedAds().getAdvertismentModel().getActionMethodData())));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
							+ appInstance.getSelectedAds().getAdvertismentModel().getActionMethodData())));
				}
				break;
			case R.id.buttonNewsFeedActivityActionMore:
				// Only a request code parsed from a string resource is passed; BrowserActivity
				// receives no URL in this bundle.
				Bundle bundle = new Bundle();
				bundle.putInt(getResources().getString(R.string._B_REQUEST), 
						Integer.parseInt(getResources().getString(R.string._REQUEST_TO_BROW_FROM_ADS)));
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				break;
			case R.id.imageButtonTwitterAction:
				// This local copy shadows the field, and the selection and model are checked for
				// null before the action type is read.
				AppInstance appInstance = AppInstance.getInstance();
				if(appInstance.getSelectedAds() != null && appInstance.getSelectedAds().getAdvertismentModel() != null){
					// Only the follow and tweet types start a task; any other type makes the
					// button do nothing.
					switch (appInstance.getSelectedAds().getAdvertismentModel().getActionMethodType()) {
					case BusinessConstants.ACTION_METHOD_TWITT_FOLLOW:
						followAsync = new FollowAsync(activity, appInstance.getSelectedAds().getAdvertismentModel());
						followAsync.execute();
						break;
					case BusinessConstants.ACTION_METHOD_TWITT_TWITT:
						twittAsync = new TwittAsync(activity, appInstance.getSelectedAds().getAdvertismentModel());
						twittAsync.execute();
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the token off the main thread and fetches Twitter data only for follow ads with a
	 * stored token; in every other case it returns an empty ActionPredictionModel rather than
	 * null.
	 */
	private class TwitterDataAsync extends AsyncTask<Void, Void, ActionPredictionModel>{
		private Activity activity;
		private AdvertismentModel model;

		public TwitterDataAsync(Activity activity, AdvertismentModel model){
			this.activity = activity;
			this.model = model;
		}

		@Override
		protected ActionPredictionModel doInBackground(Void... params) {
			ActionPredictionModel actionPredictionModel = new ActionPredictionModel();
			SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),Context.MODE_PRIVATE);
			String twittToken = sharedPreferences.getString(getResources().getString(R.string._SP_TWITT_TOKEN), null);
			if(twittToken != null && model.getActionMethodType() == BusinessConstants.ACTION_METHOD_TWITT_FOLLOW){
				TwitterOperations twitterOperations = new TwitterOperations();
				// The result may be null, which onPostExecute checks before use.
				actionPredictionModel = twitterOperations.getAboutTwitterData(model.getActionMethodData(), activity);
			}
			return actionPredictionModel;
		}
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ActionPredictionModel result) {
			if(! isCancelled()){
				if(result != null && model.getActionMethodType() == BusinessConstants.ACTION_METHOD_TWITT_FOLLOW){
					// The button is enabled only when the account is not already followed, and the
					// count text is filled from getFollowingCount through the followers pattern
					// resource.
					if(! result.isFollowed()){
						imageButtonTwitterAction.setEnabled(true);	
					}
					textViewTwitterFollowersCount.setText(
							String.format(getResources().getString(R.string._PATTERN_TWITTER_FOLLOWERS_COUNT), 
									Integer.toString(result.getFollowingCount())));
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Follows the account named in the ad's action data under a loading dialog, then records the
	 * action and refreshes the screen on success or closes the screen on failure.
	 */
	private class FollowAsync extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private AdvertismentModel advertismentModel;
		private DialogFragment dialog;

		public FollowAsync(Activity activity, AdvertismentModel advertismentModel){
			this.activity = activity;
			this.advertismentModel = advertismentModel;
		}

		@Override
		protected void onPreExecute() {
			Log.d("testT", "FollowAsync");
			// dialog is null on every new task, so each run shows its own loading dialog.
			if(dialog == null){
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TwitterOperations twitterOperations = new TwitterOperations();
			// Runs on a background thread; TwitterOperations.follow receives the activity and the
			// target from the ad's action data.
			return twitterOperations.follow(activity, advertismentModel.getActionMethodData());
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(! isCancelled()){
				if(dialog != null){
					dialog.dismiss();
				}

				// On success the button is disabled first so the follow cannot be sent twice while
				// the status is recorded.
				if(result){
					imageButtonTwitterAction.setEnabled(false);

					ActionInfoModel actionInfoModel =  new ActionInfoModel();
					actionInfoModel.setAdsId(advertismentModel.getId());
					actionInfoModel.setOperationDate(Utility.getDateAsInt());
					actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_CALL);
					actionInfoModel.setAdsMethod(BusinessConstants.ADS_METHOD_ACTION);
					actionInfoModel.setActionMethod(advertismentModel.getActionMethodType());

					// changeStatusActionMethod records the action (once) and uploads it.
					AdsOperations adsOperations = new AdsOperations();
					adsOperations.changeStatusActionMethod(activity, appInstance.getSelectedAds(),
							actionInfoModel);

					// Rerunning updateControls starts a fresh TwitterDataAsync to refresh the
					// count, while impressionImageDownloaded keeps it from recording another
					// impression.
					updateControls();
				} else {
					// A failed follow closes the screen.
					activity.finish();
				}
			}
		}
	}

	/**
	 * Posts the ad's action data as a tweet under a loading dialog; unlike FollowAsync it does not
	 * call updateControls on success, so the disabled button stays disabled.
	 */
	private class TwittAsync extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private AdvertismentModel advertismentModel;
		private DialogFragment dialog;

		public TwittAsync(Activity activity, AdvertismentModel advertismentModel){
			Log.d("testT", "TwittAsynch");
			this.activity = activity;
			this.advertismentModel = advertismentModel;
		}

		@Override
		protected void onPreExecute() {
			if(dialog == null){
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TwitterOperations twitterOperations = new TwitterOperations();
			// Runs on a background thread; the ad's action data is what postTwitt receives.
			return twitterOperations.postTwitt(activity, advertismentModel.getActionMethodData());
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(! isCancelled()){
				if(dialog != null){
					dialog.dismiss();
				}

				if(result){
					imageButtonTwitterAction.setEnabled(false);

					ActionInfoModel actionInfoModel =  new ActionInfoModel();
					actionInfoModel.setAdsId(advertismentModel.getId());
					actionInfoModel.setOperationDate(Utility.getDateAsInt());
					actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_CALL);
					actionInfoModel.setAdsMethod(BusinessConstants.ADS_METHOD_ACTION);
					actionInfoModel.setActionMethod(advertismentModel.getActionMethodType());

					// changeStatusActionMethod records the action (once) and uploads it.
					AdsOperations adsOperations = new AdsOperations();
					adsOperations.changeStatusActionMethod(activity, appInstance.getSelectedAds(),
							actionInfoModel);
				} else {
					// On failure changeStatusActionMethod is called with a null action record
					// before the screen is closed.
					AdsOperations adsOperations = new AdsOperations();
					adsOperations.changeStatusActionMethod(activity, appInstance.getSelectedAds(),
							null);
					activity.finish();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Exchanges the callback URL for an access token. Any exception yields null, so nothing is
	 * saved, the user is told, and updateControls still runs and the connect prompt stays.
	 */
	private class AccessTokenAsync extends AsyncTask<String, Void, AccessToken> {
		private Activity activity;
		private DialogFragment dialog;
		private TwitterOperations twitterOperations;

		public AccessTokenAsync(Activity activity){
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if(dialog == null){
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
			super.onPreExecute();
		}

		@Override
		protected AccessToken doInBackground(String... params) {
			AccessToken accessToken = null;
			twitterOperations = new TwitterOperations();
			try {
				// Uses the request token stored by TwitterRequestTokenAsync together with the
				// callback URL that onActivityResult passes as params[0].
				accessToken = twitterOperations.getAccessToken(IdleActivity.this.requestToken, 
						params[0], activity) ;
			} catch (URISyntaxException | TwitterException e) {
				
			}
			return accessToken;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			if(! isCancelled()){
				if(dialog != null){
					dialog.dismiss();
				}

				// twitterOperations is assigned in doInBackground; only with a non-null token is
				// it saved in the activity's storage.
				if(twitterOperations != null && result != null){
					twitterOperations.saveAccessToken(result, activity);
				} else {
					// The dialog field is reused for the error dialog once the loading dialog has
					// been dismissed.
					dialog = new InformativeDialog(MessageConstants.SERVER_CONNECTION_PROBLEM);
					dialog.show(getSupportFragmentManager(), "");
				}
				
				// Runs whether or not a token was saved, so a saved token switches the prompt to
				// the action buttons.
				updateControls();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Gets a request token in the background and, if it carries an authentication URL, opens
	 * TwitterAuthenticationActivity with that URL for a result.
	 */
	private class TwitterRequestTokenAsync extends AsyncTask<Void, Void, RequestToken> {
		private Activity activity;
		private DialogFragment dialog;

		public TwitterRequestTokenAsync(Activity activity){
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if(dialog == null){
				dialog = new LoadingDialog();
				dialog.show(getSupportFragmentManager(), "");
			}
			super.onPreExecute();
		}

		@Override
		protected RequestToken doInBackground(Void... params) {
			RequestToken requestToken = null;
			TwitterOperations twitterOperations = new TwitterOperations();
			try {
				// A TwitterException is printed and the task returns null, which onPostExecute
				// turns into the error dialog.
				requestToken = twitterOperations.getRequestToken(activity);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return requestToken;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(RequestToken result) {
			if(! isCancelled()){
				if(dialog != null){
					dialog.dismiss();
				}

				// Stored even when null, replacing any token from an earlier attempt, so
				// AccessTokenAsync always uses the latest one.
				IdleActivity.this.requestToken = result;
				if(IdleActivity.this.requestToken != null && IdleActivity.this.requestToken.getAuthenticationURL() != null){
					Bundle bundle = new Bundle();
					bundle.putString(getResources().getString(R.string._B_URL), result.getAuthenticationURL());
					Intent intent = new Intent(activity, TwitterAuthenticationActivity.class); 
					intent.putExtras(bundle);
					// The request code comes from a string resource, but onActivityResult matches
					// on the result code the auth screen returns.
					activity.startActivityForResult(intent, 
							Integer.parseInt(getResources().getString(R.string._REQUEST_DEFAULT)));
				} else {
					// Shown when no token or no authentication URL came back; the connect prompt
					// stays visible so the user can try again.
					dialog = new InformativeDialog(MessageConstants.SERVER_CONNECTION_PROBLEM);
					dialog.show(getSupportFragmentManager(), "");
				}
			}
			super.onPostExecute(result);
		}
	}
}
