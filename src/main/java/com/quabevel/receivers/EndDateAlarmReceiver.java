/*
 * Receives the alarm broadcast and only starts ClearExpireAdsService, so the clearing work runs in
 * that service rather than in the receiver.
 */
package com.quabevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabevel.services.ClearExpireAdsService;

/**
 * The daily alarm RootActivity sets for the ads' expire time: clears the expired ads.
 */
public class EndDateAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, ClearExpireAdsService.class));
	}

}
