/*
 * Full-screen player that cues the video id from the "VIDEO" extra once the YouTube player
 * initializes, and listens for playback state. When playback starts, it builds an ActionInfoModel
 * stamped with today's date. For the ads request it reports the action for the ad selected in
 * AppInstance through AdsOperations. For the news-feed request it merges the action into the local
 * database and starts UploadUserActivityService. The other player callbacks do nothing.
 */
package com.quabevel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.operations.AdsOperations;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;
import com.quabevel.services.UploadUserActivityService;
import com.brimetix.manadsclient.R;

/**
 * This class is the Activity that shows Youtube Videos.
 */
public class YoutubePlayerActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlayerStateChangeListener {

    private YouTubePlayerView playerView;

    // news feed = 0, campaign = 1
    private int request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_youtube_player);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        // Initialization of PlayerView and assigning DEVELOPMENT KEY
        playerView.initialize(BusinessConstants.YOUTUBE_API_KEY, this);
        // A missing "REQUEST" extra takes the news-feed path.
        request = getIntent().getIntExtra("REQUEST", BusinessConstants.REQUEST_NEWSFEED);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        // Failure is only logged; the activity stays open with an empty player.
        Log.d("youtube", result.toString());
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // When the player restores its own state, cueing and the listener setup are skipped, so
        // onVideoStarted reporting depends on a fresh initialization.
        if (!wasRestored) {
            player.setFullscreenControlFlags(1);
            player.setFullscreen(true);
            // cueVideo prepares the video without playing it, so onVideoStarted fires only once
            // playback actually begins.
            player.cueVideo(getIntent().getStringExtra("VIDEO"));
            player.setPlayerStateChangeListener(this);
        }
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason arg0) {
    }

    @Override
    public void onLoaded(String arg0) {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onVideoEnded() {
    }

    @Override
    public void onVideoStarted() {

        // Fields shared by both reporting paths; id and type are filled in per request below.
        ActionInfoModel actionInfoModel = new ActionInfoModel();
		actionInfoModel.setAdsMethod(BusinessConstants.ADS_METHOD_ACTION);
		actionInfoModel.setActionMethod(BusinessConstants.ACTION_METHOD_YOUTUBE_VIDEO);
		actionInfoModel.setOperationDate(Utility.getDateAsInt());
        
        AppInstance appInstance = AppInstance.getInstance();
        
        // Any request value other than ads or news feed records nothing.
        if (request == BusinessConstants.REQUEST_ADS) {

            // Nothing is reported when no ad or ad model is selected.
            if (appInstance.getSelectedAds() != null && appInstance.getSelectedAds().getAdvertismentModel() != null) {
                actionInfoModel.setAdsId(appInstance.getSelectedAds().getAdvertismentModel().getId());
                actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_CALL);
                AdsOperations adsOperations = new AdsOperations();
                adsOperations.changeStatusActionMethod(YoutubePlayerActivity.this, appInstance.getSelectedAds(), actionInfoModel);
            }
        } else if (request == BusinessConstants.REQUEST_NEWSFEED) {
            // Without a selected news-feed item the model is still merged, just without an id or
            // type.
            if (AppInstance.getInstance().getSelectedNewsFeedModel() != null) {
                actionInfoModel.setAdsId(appInstance.getSelectedNewsFeedModel().getNewsfeedId());
                actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);
            }

            // The data source is opened only if closed, and closed again after the merge on both
            // the success and DBException paths.
            DataSource dataSource = DataSource.instanceDataSource(this);
            if (!dataSource.isOpen()) {
                dataSource.openDataSource();
            }
		    try{
		        dataSource.mergeActionInfoModel(actionInfoModel);
		        
		        if(dataSource.isOpen()){
		            dataSource.closeDataSource();
		        }
		        
		        // The upload service starts only after a successful merge, so it can pick up the
		        // stored action.
		        Intent intenService = new Intent(this,UploadUserActivityService.class);
		        this.startService(intenService);
		    } catch (DBException e){
		        Log.d(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
		        if(dataSource.isOpen()){
		            dataSource.closeDataSource();
		        }
		    }
        }
    }
}
