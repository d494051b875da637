/*
 * Shows a web page inside the app, in a WebView with JavaScript enabled, for one of four request
 * codes passed in the starting intent's extras: an ad's link, a news item's link, the privacy
 * policy or the terms of service. For ad and news visits, the link comes from the AppInstance
 * singleton's current selection. An inner WebViewClient keeps every link inside the WebView and
 * shows a loading dialog while the first page loads. When the first page of an ad or news visit
 * finishes, it records one action for that visit. The dialog, request code and recorded flag are
 * fields shared between the activity and that client.
 */
package com.quabevel.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.operations.AdsOperations;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;
import com.quabevel.services.UploadUserActivityService;
import com.brimetix.manadsclient.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends ActionBarActivity {
	
	/********************************************************************************************
	 **                                           FIELDS                                       **
	 *******************************************************************************************/
	private WebView webViewBrowserActivity;
	/**
	 * Request code read from the starting intent's extras; the activity and its WebViewClient
	 * compare it against integer request codes stored as string resources.
	 */
	private int request;
	DialogFragment dialog;
	/**
	 * Set by the first finished page of an ad or news visit, so links and redirects record no
	 * further action.
	 */
	private boolean actionRecorded;
	
	/********************************************************************************************
	 **                                       ACTIVITY LIFECYCLE                               **
	 *******************************************************************************************/
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen to analytics on every start, including each return from the
		// background.
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_BROWSER_SCREEN), BrowserActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		// The Up arrow is handled in onOptionsItemSelected, which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		webViewBrowserActivity = (WebView)findViewById(R.id.webViewActivityBrowser);
		WebSettings settings = webViewBrowserActivity.getSettings();
		settings.setJavaScriptEnabled(true);
		// The inner client reads and writes this activity's dialog, request and actionRecorded
		// fields, so it is tied to this instance.
		webViewBrowserActivity.setWebViewClient(new BrowserWebViewClient(BrowserActivity.this));
		
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the key is absent.
		request = bundle.getInt(getResources().getString(R.string._B_REQUEST));
		
		// Each comparison parses the resource string again. A request code that matches no branch
		// loads nothing and leaves the WebView blank.
		if(request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_BROW_FROM_ADS))) {
			AppInstance appInstance = AppInstance.getInstance();
			if(appInstance.getSelectedAds() != null) {
				if(appInstance.getSelectedAds().getAdvertismentModel().getActionMethodData() != null) {
					// Loads only when an ad is selected and it has action method data. That data
					// is inserted into the _PATTERN_HTTP format string to build the URL.
					webViewBrowserActivity.loadUrl(String.format(
							getResources().getString(R.string._PATTERN_HTTP), 
							appInstance.getSelectedAds().getAdvertismentModel().getActionMethodData()));
				}
			}
		} else if(request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_BROW_FROM_NEWS))) {
			AppInstance appInstance = AppInstance.getInstance();
			if(appInstance.getSelectedNewsFeedModel() != null) {
				// Unlike the ad branch, this checks only that a news item is selected before
				// formatting its action data into the URL.
				webViewBrowserActivity.loadUrl(String.format(
						getResources().getString(R.string._PATTERN_HTTP), 
						appInstance.getSelectedNewsFeedModel().getActionMethodData()));
			}
		} else if(request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_SHOW_PRIVACY_POLICY))) {
			getSupportActionBar().setTitle(getResources().getString(R.string.title_privacy_policy));
			webViewBrowserActivity.loadUrl(getResources().getString(R.string._URL_CONSTANTS_PRIVACY_POLICY));
		} else if(request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_SHOW_TERM_OF_SERVICE))) {
			getSupportActionBar().setTitle(getResources().getString(R.string.title_term_of_service));
			webViewBrowserActivity.loadUrl(getResources().getString(R.string._URL_CONSTANTS_TERM_OF_SERVICE));
			
		}
	}

	/********************************************************************************************
	 **                                       ACTION BAR                                       **
	 *******************************************************************************************/
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Any other item falls through and is still reported as handled by the return below.
			finish();
			break;
		}
		return true;
	}
	
	/********************************************************************************************
	 **                                           HELPERS                                      **
	 *******************************************************************************************/
	private String loadAssetTextAsString(Context context, String name) {
	    // Reads a text asset fully and appends its lines with the line breaks dropped, so a
	    // two-line asset "a" and "b" gives "ab". An IOException yields null. The reader is closed
	    // in finally, and errors from close are ignored.
	    BufferedReader in = null;
	    try {
	        StringBuilder buf = new StringBuilder();
	        InputStream is = context.getAssets().open(name);
	        in = new BufferedReader(new InputStreamReader(is));

	        String str;
	        while ((str = in.readLine()) != null) {
	            buf.append(str);
	        }
	        return buf.toString();
	    } catch (IOException e) {
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	            }
	        }
	    }
	    return null;
	}
	
	/********************************************************************************************
	 **                                        WEBVIEWCLIENT CLASS                             **
	 *******************************************************************************************/
    private class BrowserWebViewClient extends WebViewClient {
    	private Activity activity;
    	
    	public BrowserWebViewClient(Activity activity) {
			this.activity = activity;
		}
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Because the dialog field is never cleared, later navigations and redirects keep the
            // WebView shown.
            if(dialog==null) {
            	// The dialog is created once, and the WebView is hidden until onPageFinished makes
            	// it visible again.
            	dialog = new LoadingDialog(BrowserActivity.this);
                dialog.show(getSupportFragmentManager(), "");
                webViewBrowserActivity.setVisibility(View.GONE);
            }
            
        };
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Loading the URL in the same view and returning true keeps every link and redirect
    		// inside this activity instead of handing it to another app.
    		view.loadUrl(url);
    	    return true;
    	}
    	@Override
    	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    		return super.shouldOverrideKeyEvent(view, event);
    	}
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		if(dialog!=null) {
    			dialog.dismiss();
    		}
    		// Visibility is restored after every finished page, even when no dialog was ever
    		// shown.
    		webViewBrowserActivity.setVisibility(View.VISIBLE);
    		
    		// Only the first finished page records the action; pages reached through links and
    		// redirects record none.
    		if(!actionRecorded && (request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_BROW_FROM_ADS))
    				|| request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_BROW_FROM_NEWS)))) {
    			// The flag is set before any work, so a later page finish cannot record a second
    			// action even if this one fails.
    			actionRecorded = true;
    			/* Build an action info model. */
    			ActionInfoModel actionInfoModel = new ActionInfoModel();
    			actionInfoModel.setAdsMethod(BusinessConstants.ADS_METHOD_ACTION);
    			actionInfoModel.setActionMethod(BusinessConstants.ACTION_METHOD_SITE);
    			// Whatever value Utility.getDateAsInt returns is stored as the operation date.
    			actionInfoModel.setOperationDate(Utility.getDateAsInt());
    			AppInstance appInstance = AppInstance.getInstance();
    			
    			if(request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_BROW_FROM_ADS))) {
    				if(appInstance.getSelectedAds() != null) {
    					if(appInstance.getSelectedAds().getAdvertismentModel() != null) {
    						actionInfoModel.setAdsId(appInstance.getSelectedAds().getAdvertismentModel().getId());
    						// Ad visits are tagged ADS_TYPE_CALL. The model is handed to
    						// AdsOperations.changeStatusActionMethod together with the selected ad
    						// and is not stored in this method.
    						actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_CALL);
    						/* Change active ads and ads modifications. */
    						AdsOperations adsOperations = new AdsOperations();
    						adsOperations.changeStatusActionMethod(activity, appInstance.getSelectedAds(), actionInfoModel);
    					}
    				}
    			} else if(request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_BROW_FROM_NEWS))) {
    				if(appInstance.getSelectedNewsFeedModel() != null) {
    					actionInfoModel.setAdsId(appInstance.getSelectedNewsFeedModel().getNewsfeedId());
						actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);
    				}
    				// News visits store the action themselves: the data source is opened if
    				// needed, the model is merged and the source closed, then
    				// UploadUserActivityService is started. The model is merged even when no news
    				// item is selected, in which case no id or type is set.
    				DataSource dataSource = DataSource.instanceDataSource(activity);
    				if(!dataSource.isOpen()) dataSource.openDataSource();
    				try {
    					dataSource.mergeActionInfoModel(actionInfoModel);
    					if(dataSource.isOpen()) dataSource.closeDataSource();
    					Intent intenService = new Intent(activity, UploadUserActivityService.class);
    					activity.startService(intenService);
    				} catch (DBException e) {
    					// On a database error the source is closed and no upload service is
    					// started.
    					Log.d(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
    					if(dataSource.isOpen()) dataSource.closeDataSource();
    				} 
    			}
    		}
    	}
    }
}
