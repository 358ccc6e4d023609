// Stand-in for Google Play services' GoogleCloudMessaging (the GCM push client): message types of
// received push intents and device registration, answered locally.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	/**
	 * The intent's "message_type" extra; a plain push message carries none.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Registers the device for pushes from the given senders and returns its registration token.
	 */
	public String register(String... senderIds) {
		return UUID.randomUUID().toString();
	}
}
