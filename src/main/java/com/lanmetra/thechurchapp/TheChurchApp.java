package com.lanmetra.thechurchapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetra.thechurchapp.api.AsyncDataUploader;

/**
 * The application: holds the instance, the app's preferences and the number of starts.
 */
public class TheChurchApp extends Application
{
	private static final String PREFERENCES_NAME = "TheChurchApp";
	private static final String KEY_LAUNCH_COUNT = "launchCount";

	private static TheChurchApp instance = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first. Every static getter below dereferences instance and throws
		// NullPointerException if it is called before this runs.
		instance = this;

		SharedPreferences prefs = getPreferences();
		// Counts process starts, not activity launches. commit() writes before the method returns,
		// so getLaunchCount already includes this start.
		prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1).commit();
	}

	public static TheChurchApp getInstance()
	{
		return instance;
	}

	public static Context getAppContext()
	{
		return instance.getApplicationContext();
	}

	public static SharedPreferences getPreferences()
	{
		return instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static int getLaunchCount()
	{
		return getPreferences().getInt(KEY_LAUNCH_COUNT, 0);
	}

	/**
	 * Runs once an app's setup is first loaded: sends the uploads queued while offline.
	 */
	public static void onAppSetup()
	{
		AsyncDataUploader.transmitQueuedItems();
	}
}
