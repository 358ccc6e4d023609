package com.lanmetra.thechurchapp.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Receives a push message from GCM and hands it on to PushIntentService, which shows it.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Prepares the notification channel the service posts pushed messages on.
	 */
	static void initialize() {
		// Notification channels exist only from Android O. Earlier versions post without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Uses the application instance, so this must run after TheChurchApp.onCreate.
			Context context = TheChurchApp.getInstance();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(NotificationCompat.CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Setting the component makes the received intent explicit for PushIntentService, with its
		// extras kept.
		intent.setComponent(new ComponentName(context, PushIntentService.class));
		context.startService(intent);
	}
}
