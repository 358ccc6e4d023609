/*
 * Turns incoming GCM messages into system notifications. onHandleIntent acts only on non-empty
 * intents of the message type. It skips a message whose collapse_key repeats the stored one. It
 * takes the text from "msg", then "message", then "default". It passes any "actions" extra on to
 * showNotification. showNotification builds a notification whose tap sends a broadcast with those
 * extras to PushActivationReceiver, and posts it under a random id so each message shows as its
 * own entry.
 */
package com.lanmetra.thechurchapp.api;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppContext;

import java.util.Random;

// Push notifications service handles notifications that are passed from GCM receiver.
public class PushIntentService extends IntentService {
	
	private static void showNotification(Context context, String msg, Bundle extras) {
		if (msg == null)
			return;

		// The request code starts from the message's hash and adds each extra value's hash below,
		// so notifications with different text or actions get separate PendingIntents, while a
		// repeat of the same text and actions reuses one, updated in place by FLAG_UPDATE_CURRENT.
		int intentHashCode = msg.hashCode();
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String appName = context.getString(R.string.app_name);
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent intent = new Intent(context, PushActivationReceiver.class);
		if (extras != null) {
			for (String key : extras.keySet()) {
				String value = extras.getString(key);
				intentHashCode += value.hashCode();
				intent.putExtra(key, value);
			}
		}
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, intentHashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
			.setAutoCancel(true)
			.setContentIntent(contentIntent)
			.setContentText(msg)
			.setContentTitle(appName)
			.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? AppContext.getNotificationIconId() : R.drawable.icon)
			.setSound(defaultSound)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(appName))
			.setTicker(msg)
			.setWhen(System.currentTimeMillis());
		
		// Set notification ID to some random number, this means we always see a new notification in notification center
		mNotificationManager.notify(new Random().nextInt(), notificationBuilder.build());
	}
	
	public PushIntentService() {
		super("PushIntentService");
	    
	    PushBroadcastReceiver.initialize();

	    Log.d("PushIntentService", "Starting intent service " + "GCM_SENDER_ID_PLACEHOLDER");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				
				// Ignore a notification whose "collapse_key" matches the one of the previous notification,
				// unless it is "do_not_collapse".
				SharedPreferences settings = TheChurchApp.getPreferences();
			    String prevKey = settings.getString("prevPushCollapseKey", null);
			    String pushKey = intent.getStringExtra("collapse_key");
			    if ( (pushKey != null) && pushKey.equals(prevKey) && !pushKey.equals("do_not_collapse"))
			        return;
			    // The key is saved before the text is checked, so a message with no text still
			    // replaces the stored key; saving a null key removes the stored entry, which lets
			    // the next keyed message through.
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putString("prevPushCollapseKey", pushKey);
			    editor.commit();				
				
			    String push_msg = intent.getStringExtra("msg");
			    if (push_msg == null)
			    	push_msg = intent.getStringExtra("message");
			    if (push_msg == null)
			    	push_msg = intent.getStringExtra("default");

		    	// Pass actions through to the activation receiver.
			    Bundle actionsBundle = new Bundle();
			    if (intent.hasExtra("actions"))
			    	actionsBundle.putString("actions", intent.getStringExtra("actions"));
		    	// Passing null when there are no actions keeps the request code at the message
		    	// hash alone.
		    	showNotification(this, push_msg, actionsBundle.isEmpty() ? null: actionsBundle);
			}
		}
	}
}
