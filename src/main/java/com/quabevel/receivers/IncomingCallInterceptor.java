package com.quabevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quabevel.listeners.QuabevelPhoneStateListener;

public class IncomingCallInterceptor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephony = (TelephonyManager) 
				context.getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(new QuabevelPhoneStateListener(context), 
				PhoneStateListener.LISTEN_CALL_STATE);
	}
}
