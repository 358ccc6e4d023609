/*
 * Starts an app from its key. onCreate shows a centered spinner and asks ApiClient for the setup.
 * The SetupDelegate callback onStructureLoaded then requests the structure feed. The FeedListener
 * callback FeedLoaded parses that feed into a handler; if it is a navigation handler, it navigates
 * there and finishes. A failed setup, a failed feed load, bad JSON or a structure without a screen
 * each end in onError, which logs the error and shows a message while the spinner screen stays
 * open.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.api.FeedListener;
import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.thechurchapp.handlers.common.Handler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppContext;

/**
 * The start: gets the setup for the app key in the intent (none: the build's key), loads the
 * structure feed it names and opens the structure's screen.
 */
public class MainActivity extends Activity implements SetupDelegate, FeedListener
{
	public static final String KEY_APP_KEY = "appKey";
	private static final String TAG = "MainActivity";

	/**
	 * Starts the app of another app key inside this one.
	 */
	public static void launchApp(String appKey, Context context, int flags)
	{
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(KEY_APP_KEY, appKey);
		intent.addFlags(flags);
		// A context that is not an activity, such as the application or a service, can only start
		// an activity in a new task.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		// A missing extra gives null here. ApiClient replies through this activity's SetupDelegate
		// and FeedListener methods.
		ApiClient.getInstance().requestSetup(getIntent().getStringExtra(KEY_APP_KEY), this);
	}

	//region SetupDelegate
	@Override
	public void onStructureLoaded(String structureUrl)
	{
		ApiClient.getInstance().requestFeed(structureUrl, "structure", this);
	}

	@Override
	public void onError(Exception e)
	{
		Log.e(TAG, "Unable to start the app", e);
		AppContext.showMessage(this, getString(R.string.error_app_load_failed, e.getMessage()));
	}

	@Override
	public void onLocalCacheActivated(boolean activated)
	{
		Log.d(TAG, "Local cache activated: " + activated);
	}
	//endregion

	//region FeedListener
	/**
	 * The structure is one handler; its screen replaces this one.
	 */
	@Override
	public void FeedLoaded(String feed)
	{
		Handler handler;
		try
		{
			// Malformed text throws JsonParseException, and valid JSON that is not an object makes
			// getAsJsonObject throw IllegalStateException; both go to onError.
			handler = Handler.CreateHandler(JsonParser.parseString(feed).getAsJsonObject());
		}
		catch (JsonParseException | IllegalStateException e)
		{
			onError(e);
			return;
		}

		if (handler instanceof NavigationHandler)
		{
			((NavigationHandler) handler).navigate(this);
			// Finishing takes the spinner screen off the back stack, so Back from the structure's
			// screen does not return to it.
			finish();
		}
		else
		{
			onError(new Exception("The structure has no screen to show"));
		}
	}

	@Override
	public void FeedLoadError(Exception e)
	{
		onError(e);
	}
	//endregion
}
