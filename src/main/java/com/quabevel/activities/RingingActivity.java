/*
 * Shows a full-screen incoming-call screen that can appear over the lock screen. It displays an ad
 * image chosen by the ID in the launching intent, plus the caller's contact details looked up in
 * the background. A saved preference decides whether the user sees answer and ignore controls or a
 * single skip control. Answer registers this activity in AppInstance and starts AnswerService.
 * Ignore clears AppInstance and ends the call. Skip clears AppInstance and only closes the screen.
 * ContactInfoAsync fills in the caller's photo, name and number when its lookup returns, unless
 * onDestroy has cancelled it.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevel.models.AndroidContactModel;
import com.quabevel.models.CallerModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.ContactInfoProvider;
import com.quabevel.operations.Utility;
import com.quabevel.services.AnswerService;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;

public class RingingActivity extends Activity {

	private RelativeLayout complexViewCallIgnore;
	private RelativeLayout complexViewCallAnswer;
	private ImageView imageViewImpressionAds;
	private Activity activity;
	private CircularImageView circularImageViewCaller;
	private TextView textViewRingingActivityCallerName;
	private TextView textViewRingingActivityCallerNumber;
	private RelativeLayout viewSkipAction;
	private ContactInfoAsync contactInfoAsync;
	private LinearLayout viewYesNoAction;

	@Override
	protected void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(
				R.string._SN_RINGING_ACTIVITY), this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestFeature has to run before setContentView below, or the window throws
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_ringing);
		activity = this;
		
		// Registers this activity in the AppInstance singleton at creation. The click handler
		// later sets it again for answer, or clears it to null for ignore and skip.
		AppInstance appInstance = AppInstance.getInstance();
		appInstance.setActivity(activity);
		imageViewImpressionAds = (ImageView) findViewById(R.id.imageViewImpressionAds);
		circularImageViewCaller = (CircularImageView) findViewById(R.id.circularImageViewCaller);
		textViewRingingActivityCallerName = (TextView)findViewById(R.id.textViewRingingActivityCallerName);
		textViewRingingActivityCallerNumber = (TextView)findViewById(R.id.textViewRingingActivityCallerNumber);
		viewSkipAction = (RelativeLayout) findViewById(R.id.viewSkipAction);
		viewSkipAction.setOnClickListener(new CustomOnClickListener(activity));
		
		viewYesNoAction = (LinearLayout) findViewById(R.id.viewYesNoAction);
		// When _SP_SWITCH_SKIP is false or missing, the yes/no controls are made visible.
		// Otherwise only the skip control is shown. The layout is expected to hide both by
		// default.
		if(getSharedPreferences(getResources().getString(
				R.string._SP_QUABEVEL), Context.MODE_PRIVATE).getBoolean(getResources().getString(
				R.string._SP_SWITCH_SKIP), false)==false){
			viewYesNoAction.setVisibility(View.VISIBLE);			
		}
		else{
			viewSkipAction.setVisibility(View.VISIBLE);
		}
		
		
		complexViewCallIgnore = (RelativeLayout) findViewById(R.id.complexViewCallIgnore);
		complexViewCallIgnore.setOnClickListener(new CustomOnClickListener(this));
		complexViewCallAnswer = (RelativeLayout) findViewById(R.id.complexViewCallAnswer);
		complexViewCallAnswer.setOnClickListener(new CustomOnClickListener(this));
		// get data from extra
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras. A missing ads ID reads as 0 through getInt, and
		// a missing number reads as null.
		Integer selectedAdsId = bundle.getInt(getResources().getString(R.string._B_SELECTED_ADS_ID));
		String incomingNumber = bundle.getString(getResources().getString(R.string._B_INCOMING_NUMBER));
		CallerModel callerModel = new CallerModel();
		callerModel.setSelectedAdsId(selectedAdsId);
		callerModel.setIncomingNumber(incomingNumber);
		// Picasso shows the placeholder until the ad file for the selected ID has loaded, and
		// keeps it if the load fails.
		Picasso.with(activity)
				.load(Utility.getOuputAdsContentFile(activity,
						callerModel.getSelectedAdsId()))
				.placeholder(R.drawable.default_image_big_size)
				.into(imageViewImpressionAds);
		contactInfoAsync = new ContactInfoAsync(activity);
		contactInfoAsync.execute(callerModel);

	}

	@Override
	protected void onDestroy() {
		if(contactInfoAsync!=null && contactInfoAsync.isCancelled()==false){
			contactInfoAsync.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * super.onKeyDown is never called. Back returns false, unhandled, and every other key returns
	 * true, so keys such as volume are consumed here and not passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return true;
		}

	}

	private class CustomOnClickListener implements View.OnClickListener{
		private Activity activity;

		public CustomOnClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.complexViewCallAnswer:
				AppInstance.getInstance().setActivity(activity);
				activity.startService(new Intent(activity, AnswerService.class));
				activity.finish();
				break;
			case R.id.complexViewCallIgnore:
				AppInstance.getInstance().setActivity(null);
				// killCall finishes the activity on every path, so this branch does not call
				// finish itself. Its boolean result is ignored here.
				killCall(activity);
				//finish in killCall
				break;
			case R.id.viewSkipAction:
				AppInstance.getInstance().setActivity(null);
				activity.finish();
				break;
			default:
				break;

			}
		}
	}
	
	private boolean killCall(Context context) {
		try {
			// From Android 9 the platform ends the call; ITelephony.endCall is gone
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				finish();
				return ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			}
			// Get the TelephonyManager
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Get the getITelephony() method
			Class classTelephony = Class.forName(telephonyManager.getClass()
					.getName());
			Method methodGetITelephony = classTelephony
					.getDeclaredMethod("getITelephony");

			// Ignore that the method is supposed to be private
			methodGetITelephony.setAccessible(true);

			// Invoke getITelephony() to get the ITelephony interface
			Object telephonyInterface = methodGetITelephony
					.invoke(telephonyManager);

			// Get the endCall method from ITelephony
			Class telephonyInterfaceClass = Class.forName(telephonyInterface
					.getClass().getName());
			Method methodEndCall = telephonyInterfaceClass
					.getDeclaredMethod("endCall");

			// Invoke endCall()
			methodEndCall.invoke(telephonyInterface);

		} catch (Exception ex) {
			finish();
			return false;
		}

		finish();
		return true;
	}
	
	private class ContactInfoAsync extends AsyncTask<CallerModel, Void, AndroidContactModel>{

		private Activity activity;

		public ContactInfoAsync(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected AndroidContactModel doInBackground(CallerModel... params) {
			// Runs the contact lookup for the incoming number on a worker thread, away from the
			// UI.
			ContactInfoProvider contactInfoProvider = new ContactInfoProvider(activity);
			return contactInfoProvider.findContactInfoByNumber(params[0].getIncomingNumber());
		}
		
		@Override
		protected void onPostExecute(AndroidContactModel result) {
			// Each field replaces the layout's default only when the lookup returned a value for
			// it. The result object itself is used without a null check.
			if(isCancelled()==false){
				if(result.getBitmap()!=null){
					circularImageViewCaller.setImageBitmap(result.getBitmap());
				}
				if(result.getName()!=null){
					textViewRingingActivityCallerName.setText(result.getName());
				}
				if(result.getNumber()!=null){
					textViewRingingActivityCallerNumber.setText(result.getNumber());
				}
			}
			super.onPostExecute(result);
		}
		
		
	}
}
