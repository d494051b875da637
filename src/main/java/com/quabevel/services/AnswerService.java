/*
 * Each intent handled makes one attempt to accept the ringing call, on a worker thread. It calls
 * TelecomManager on API 26 and up, and otherwise calls the telephony interface through reflection.
 * Either way it ends by calling stopSelf.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Answers the ringing call for RingingActivity's answer button. From API 26 the platform's
 * TelecomManager does it; before that, the hidden ITelephony.answerRingingCall is reached by
 * reflection, the way RingingActivity ends a call.
 */
public class AnswerService extends IntentService {

	public AnswerService() {
		super("");
	}

	public AnswerService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
				telecomManager.acceptRingingCall();
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				// getITelephony is looked up on the manager's runtime class and made accessible
				// because it is not public. answerRingingCall is then looked up on the class of
				// the object it returns.
				Method methodGetITelephony = Class.forName(telephonyManager.getClass().getName())
						.getDeclaredMethod("getITelephony");
				methodGetITelephony.setAccessible(true);
				Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

				Method methodAnswerRingingCall = Class.forName(telephonyInterface.getClass().getName())
						.getDeclaredMethod("answerRingingCall");
				methodAnswerRingingCall.invoke(telephonyInterface);
			}
			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}
	}

}
