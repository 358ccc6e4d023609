/*
 * Opens MainActivity in a new task, which starting from a receiver's context requires, and copies
 * the push's actions string only when the broadcast carries one.
 */
package com.lanmetra.thechurchapp.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmetra.thechurchapp.MainActivity;

/**
 * A tapped push notification opens the app, passing on the notification's actions.
 */
public class PushActivationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent appIntent = new Intent(context, MainActivity.class);
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.hasExtra("actions"))
			appIntent.putExtra("actions", intent.getStringExtra("actions"));
		context.startActivity(appIntent);
	}
}
