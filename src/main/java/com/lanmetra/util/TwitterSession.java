package com.lanmetra.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter account of the app's user through twitter4j: xAuth sign-in with username and password,
 * the access token and username kept in preferences, and status posts. Results reach the callback
 * on the main thread as "authentication_task" or "new_status_task".
 */
public class TwitterSession
{
	private static final String TAG = "TwitterSession";
	private static final String TASK_AUTHENTICATION = "authentication_task", TASK_NEW_STATUS = "new_status_task";
	private static final String KEY_TOKEN = "twitterToken", KEY_TOKEN_SECRET = "twitterTokenSecret", KEY_USERNAME = "twitterUsername";

	private final TaskCallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String username;
	private String password;

	public TwitterSession(TaskCallback callback)
	{
		this.callback = callback;
		username = TheChurchApp.getPreferences().getString(KEY_USERNAME, null);
	}

	public static void logout()
	{
		TheChurchApp.getPreferences().edit().remove(KEY_TOKEN).remove(KEY_TOKEN_SECRET).remove(KEY_USERNAME).commit();
	}

	public boolean isAuthenticated()
	{
		SharedPreferences prefs = TheChurchApp.getPreferences();
		return prefs.getString(KEY_TOKEN, null) != null && prefs.getString(KEY_TOKEN_SECRET, null) != null;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void authenticate()
	{
		final String username = this.username, password = this.password;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// xAuth: the username and password are exchanged for an access token directly.
					AccessToken token = createTwitter(null).getOAuthAccessToken(username, password);
					TheChurchApp.getPreferences().edit().putString(KEY_TOKEN, token.getToken()).putString(KEY_TOKEN_SECRET, token.getTokenSecret()).putString(KEY_USERNAME, token.getScreenName()).commit();
					deliverSuccess(TASK_AUTHENTICATION, token);
				}
				catch (TwitterException e)
				{
					Log.e(TAG, "Authentication failed: " + e.getMessage());
					deliverError(TASK_AUTHENTICATION);
				}
			}
		}).start();
	}

	public void postStatus(final String status)
	{
		SharedPreferences prefs = TheChurchApp.getPreferences();
		final AccessToken token = new AccessToken(prefs.getString(KEY_TOKEN, null), prefs.getString(KEY_TOKEN_SECRET, null));

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					deliverSuccess(TASK_NEW_STATUS, createTwitter(token).updateStatus(status));
				}
				catch (TwitterException e)
				{
					Log.e(TAG, "Status update failed: " + e.getMessage());
					deliverError(TASK_NEW_STATUS);
				}
			}
		}).start();
	}

	private static Twitter createTwitter(AccessToken token)
	{
		// The builder starts from twitter4j's own settings (system properties, twitter4j.properties),
		// which hold the service urls.
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TheChurchApp.getAppContext().getString(R.string.twitter_consumer_key));
		builder.setOAuthConsumerSecret(TheChurchApp.getAppContext().getString(R.string.twitter_consumer_secret));

		if (token != null)
		{
			builder.setOAuthAccessToken(token.getToken());
			builder.setOAuthAccessTokenSecret(token.getTokenSecret());
		}

		return new TwitterFactory(builder.build()).getInstance();
	}

	private void deliverSuccess(final String requester, final Object result)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onTaskSuccess(requester, result);
			}
		});
	}

	private void deliverError(final String requester)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onError(requester);
			}
		});
	}
}
