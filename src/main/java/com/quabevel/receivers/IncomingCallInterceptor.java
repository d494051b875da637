package com.quabevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quabevel.listeners.QuabevelPhoneStateListener;

/**
 * On each broadcast it swaps in a fresh QuabevelPhoneStateListener for call state changes. The
 * listener is static, so the previous one is found and unregistered across receiver instances in
 * the same process.
 */
public class IncomingCallInterceptor extends BroadcastReceiver {

	/** The one listener registered; the call state it tracks is kept in the preferences. */
	private static PhoneStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephony = (TelephonyManager) 
				context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unregistering first keeps a single listener active; otherwise each broadcast would add
		// another listener and call events would be handled several times.
		if (listener != null) {
			telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		listener = new QuabevelPhoneStateListener(context);
		telephony.listen(listener, 
				PhoneStateListener.LISTEN_CALL_STATE);
	}
}
