/*
 * Follows an incoming call across telephony state changes, using a value in the app's private
 * shared preferences to link the ringing, answered and idle events. A ringing event with no stored
 * state marks the call as ringing and starts RingingService with the caller's number. Going
 * off-hook during that call stores an answer time. Returning to idle closes a showing
 * RingingActivity, measures the answered span and starts a service chosen by the selected ad's
 * method. The stored state is cleared only in the idle step, so repeated ringing events for one
 * call start RingingService once.
 */
package com.quabevel.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quabevel.activities.RingingActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;
import com.quabevel.services.IdleService;
import com.quabevel.services.RingingService;
import com.quabevel.services.SaveImpressionActivityService;
import com.brimetix.manadsclient.R;

public class QuabevelPhoneStateListener extends PhoneStateListener {
	private Context context;
	/**
	 * The context supplies resources, preferences and service starts for every event.
	 */
	public QuabevelPhoneStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		Resources res = context.getResources();
		// Preferences are reread on each event because the call state must persist between
		// separate callbacks.
		SharedPreferences sp = context.getSharedPreferences( res.getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:{
			Log.d("testY" , "CALL_STATE_IDLE");
			String callState = sp.getString(res.getString(R.string._SP_CALL_STATE), null);
			// Only calls this listener saw ring are processed; outgoing calls never set the
			// ringing state here and fall through.
			if(TelephonyManager.EXTRA_STATE_RINGING.equals(callState))
			{
				Log.d("testC" , "Ringing ac");
				// Clearing the state first lets the next incoming call start a new cycle.
				sp.edit().putString(res.getString(R.string._SP_CALL_STATE), null).commit();
				AppInstance appInstance = AppInstance.getInstance();
				 if(appInstance.getActivity()!=null && appInstance.getActivity() instanceof RingingActivity)
				 {
					 appInstance.getActivity().finish();
				 }

				// With no stored answer time the current time is the default, so a call that rang
				// but was never answered gives a span near zero.
				long callAnswerTime=sp.getLong(res.getString(R.string._SP_CALL_ANSWER_TIME), Utility.getDateWithHour());
				// The answer time is removed so it cannot carry into the next call's span.
				sp.edit().remove(res.getString(R.string._SP_CALL_ANSWER_TIME)).commit();
				long callEndTime=Utility.getDateWithHour();
				Log.d("testC", Long.toString(callAnswerTime));
				Log.d("testC", Long.toString(callEndTime));
				Log.d("testC", "Time :L "+Long.toString((callEndTime-callAnswerTime)%10));
				LocalAdvertismentModel localAdvertismentModel=AppInstance.getInstance().getSelectedAds();
				AdvertismentModel model = null;
				if(localAdvertismentModel != null){
					model = localAdvertismentModel.getAdvertismentModel();
				}
				// Nothing is started when no ad is selected.
				if(model != null){
					if(model.getMethod()!=null && model.getMethod()==BusinessConstants.ADS_METHOD_IMPRESSION && (callEndTime-callAnswerTime) > BusinessConstants.MAX_ANSWER_SECONDS_LIMIT){ // when impression method and answer time > 3
						Log.d("testC","Qehbe try to start servioce ");
						Intent intentService = new Intent(context, SaveImpressionActivityService.class);
						context.startService(intentService);
					}else if(model.getMethod() == BusinessConstants.ADS_METHOD_ACTION){  // when action method
						Intent intentService = new Intent(context, IdleService.class);
						context.startService(intentService);
					}
				}
			}

			break;
		}
		case TelephonyManager.CALL_STATE_OFFHOOK:{
			Log.d("testY" , "CALL_STATE_OFFHOOK");
			String callState = sp.getString(res.getString(R.string._SP_CALL_STATE), null);
			if(TelephonyManager.EXTRA_STATE_RINGING.equals(callState))
			{
				long callAnswerTime=Utility.getDateWithHour();
				Log.d("testC",Long.toString(callAnswerTime));
				sp.edit().putLong(res.getString(R.string._SP_CALL_ANSWER_TIME), callAnswerTime).commit();
			}
			break;
		}
		case TelephonyManager.CALL_STATE_RINGING:{
			Log.d("testY" , "CALL_STATE_RINGING");
			//set call state.

			String prvCallState = sp.getString(res.getString(R.string._SP_CALL_STATE), null);
			if(prvCallState == null ){
				// commit writes synchronously, so the off-hook and idle callbacks that follow can
				// read the ringing state.
				sp.edit().putString(res.getString(R.string._SP_CALL_STATE), TelephonyManager.EXTRA_STATE_RINGING).commit();

				//if call state is ringing then start displaying ads.
				Bundle bundle = new Bundle();
				bundle.putString(res.getString(R.string._B_INCOMING_NUMBER), incomingNumber);
				Intent intent =  new Intent(context , RingingService.class);
				intent.putExtras(bundle);
				context.startService(intent);
			}
			break;
		}

		}
		super.onCallStateChanged(state, incomingNumber);
	}

}
