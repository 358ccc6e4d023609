package com.lanmetra.util;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.http.HttpDownloader;
import com.lanmetra.util.http.HttpPostData;

import java.nio.charset.StandardCharsets;

/**
 * Registers the device for push notifications: gets a token for the app's sender id from GCM on
 * a background thread and posts it, with the site id, to the setup's push_token_url.
 */
public class PushRegistration extends HttpCallback implements Runnable
{
	private static final String TAG = "PushRegistration";
	private static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

	/**
	 * Only register creates instances, each on its own thread.
	 */
	private PushRegistration()
	{
	}

	public static void register()
	{
		// GCM registration blocks on the network, so it runs off the main thread.
		new Thread(new PushRegistration()).start();
	}

	@Override
	public void run()
	{
		String token = GoogleCloudMessaging.getInstance(TheChurchApp.getInstance()).register(SENDER_ID);

		JsonObject body = new JsonObject();
		body.addProperty("token", token);
		body.addProperty("site_id", AppPreferences.getCurrent().getSiteId());

		HttpPostData postData = new HttpPostData();
		postData.data = body.toString().getBytes(StandardCharsets.UTF_8);
		postData.contentType = "application/json";
		// The response is ignored because HttpCallback.onSuccess does nothing, and only failures
		// are logged. The post itself runs on HttpDownloader's pool.
		new HttpDownloader(this).request(ApiClient.getInstance().getPushTokenUrl(), null, postData);
	}

	@Override
	public void onFailure(Exception e)
	{
		Log.e(TAG, "Push token was not sent: " + e.toString());
	}
}
