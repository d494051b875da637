/*
 * Handles one incoming push message on a worker thread. The "title" extra is parsed as a numeric
 * message kind and the "message" extra carries the payload. One kind restarts ActiveAdsService to
 * refresh ads. Another is converted into a PushBalanceModel: its totals are saved to shared
 * preferences and its increments become a balance notification, built by createBasicNotification
 * and preparePendingIntent. A failure while handling the message also restarts ActiveAdsService.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabevel.activities.MainActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.PushBalanceModel;
import com.quabevel.operations.ObjectConvertor;
import com.quabevel.receivers.GoogleCloudMessagingReceiver;
import com.brimetix.manadsclient.R;

import java.math.BigDecimal;

public class GCMIntentService extends IntentService {

	/**
	 * Re-read from preferences on each intent; a missing key defaults to true.
	 */
	boolean isCheckedNotificationAll;
	boolean isCheckedNotificationFriend;
	private SharedPreferences _sharedPreferences;

	public GCMIntentService() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// obtenemos las preferencias
		_sharedPreferences = getApplicationContext().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
				Context.MODE_PRIVATE);
		isCheckedNotificationAll = _sharedPreferences.getBoolean(getResources().getString(R.string._SP_SWITCH_NOTIFICATION_ALL), true);
		isCheckedNotificationFriend = _sharedPreferences.getBoolean(getResources().getString(R.string._SP_SWITCH_NOTIFICATION_FRIEND),
				true);
		try {
			Log.d("testA", "Start to download GoogleCloudMessageService");
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			gcm.getMessageType(intent);
			// "title" must hold an integer: a null or non-numeric value makes parseInt throw, and
			// the inner catch refreshes the ads instead.
			String messageId = extras.getString("title");
			String messageBody = extras.getString("message");
			try {
				if (Integer.parseInt(messageId) == BusinessConstants.UPDATE_ADS_NOTIFICATION) {
					Intent intentService = new Intent(getApplicationContext(), ActiveAdsService.class);
					getApplicationContext().startService(intentService);
				} else if (Integer.parseInt(messageId) == BusinessConstants.USER_ADD_BALANCE_NOTIFICATION) {

					// A null or empty body is dropped with no preference change and no
					// notification.
					if (!(messageBody == null || messageBody.length() <= 0)) {
						BigDecimal money = new BigDecimal(0);
						Integer point = 0;
						ObjectConvertor<PushBalanceModel> objectConvertor = new ObjectConvertor<PushBalanceModel>();
						// The body string is converted into the balance model; a null result skips
						// all balance handling below.
						PushBalanceModel pushBalanceModel = objectConvertor.getClassObject(messageBody, PushBalanceModel.class);
						if (pushBalanceModel != null) {
							// The total is saved and the increment taken only when the total is
							// positive. For example, totalMoney 0 keeps the stored balance, and
							// money stays 0, so no amount appears in the text.
							if (pushBalanceModel.getTotalMoney() != null && pushBalanceModel.getTotalMoney().compareTo(BigDecimal.ZERO) > 0) {
								_sharedPreferences
										.edit()
										.putString(getResources().getString(R.string._SP_BALANCE),
												pushBalanceModel.getTotalMoney().toString()).commit();
								money = pushBalanceModel.getMoney();
							}
							if (pushBalanceModel.getTotalPoint() != null && pushBalanceModel.getTotalPoint().intValue() > 0) {
								_sharedPreferences
										.edit()
										.putString(getResources().getString(R.string._SP_POINTS),
												Integer.toString(pushBalanceModel.getTotalPoint().intValue())).commit();
								point = pushBalanceModel.getPoint();
							}
							String notifyText = null;
							// Picks the text from the positive increments. Money 5.50 and 20
							// points give the combined pattern with "$5.5" and 20, because
							// stripTrailingZeros drops the zero and toPlainString avoids exponent
							// form. If neither is positive, notifyText stays null and the
							// notification has no body.
							if (point != null && point.intValue() > 0 && money != null && money.compareTo(BigDecimal.ZERO) > 0) {
								notifyText = String.format(
										getResources().getString(R.string.pattern_balance_notification_money_point),
										"$" + money.stripTrailingZeros().toPlainString(), point);
							} else if (point != null && point.intValue() > 0) {
								notifyText = String.format(
										getResources().getString(R.string.pattern_balance_notification_point), point);
							} else if (money != null && money.compareTo(BigDecimal.ZERO) > 0) {
								notifyText = String.format(
										getResources().getString(R.string.pattern_balance_notification_money),
										"$" + money.stripTrailingZeros().toPlainString());
							}

							// Only the all-notifications switch gates posting. The fixed id makes
							// each balance notification replace the previous one.
							if (isCheckedNotificationAll) {
								NotificationManager lNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								lNotificationManager.notify(BusinessConstants.NOTIFICATION_ID_BALANCE_UPDATE, createBasicNotification(
										getResources().getString(R.string.notification_title_balance),
										notifyText));
							}

						}
					}

				}
			} catch (Exception e) {
				// cualquier excepcion que ocurra el ads se refresa.
				Intent intentService = new Intent(getApplicationContext(), ActiveAdsService.class);
				getApplicationContext().startService(intentService);
				stopSelf();
			}
			// Reached on both the normal path and the inner-catch path.
			GoogleCloudMessagingReceiver.completeWakefulIntent(intent);
			stopSelf();

		} catch (Exception ex) {
		}
	}

	/**
	 * Builds an auto-cancelling notification with the default notification sound. The vibration
	 * pattern alternates off and on times in milliseconds: no delay, buzz 100, wait 1000, buzz
	 * 1000, wait 2000.
	 */
	private Notification createBasicNotification(String title, String messageBody) {
		Notification notification;
		long[] pattern = { 0, 100, 1000, 1000, 2000 };
		notification = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(messageBody).setAutoCancel(true).setContentIntent(preparePendingIntent())
				.setVibrate(pattern)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).build();
		return notification;
	}

	/**
	 * Builds the tap action that opens MainActivity as a fresh task, with a bundle entry marking
	 * the launch as coming from a notification.
	 */
	private PendingIntent preparePendingIntent() {

		Bundle _bundle = new Bundle();

		// The request code is kept in a string resource and parsed here, so it must be numeric or
		// parseInt throws.
		_bundle.putInt(getResources().getString(R.string._B_REQUEST),
				Integer.parseInt(getResources().getString(R.string._REQUEST_TO_MAIN_ACTIVITY_FROM_NOTIFICATION)));
		Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mainActivityIntent.putExtras(_bundle);
		// The millisecond clock truncated to int gives a request code that changes between calls.
		// FLAG_UPDATE_CURRENT refreshes the extras if two codes collide.
		return PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), mainActivityIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
