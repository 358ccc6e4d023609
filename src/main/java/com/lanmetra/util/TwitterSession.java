package com.lanmetra.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.http.HttpDownloader;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

import java.util.concurrent.Callable;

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
	private String username;
	private String password;

	public TwitterSession(TaskCallback callback)
	{
		this.callback = callback;
		// Starts as the name saved at the last sign-in, before any setUsername.
		username = TheChurchApp.getPreferences().getString(KEY_USERNAME, null);
	}

	public static void logout()
	{
		// All three keys go together, so isAuthenticated turns false. commit writes synchronously.
		TheChurchApp.getPreferences().edit().remove(KEY_TOKEN).remove(KEY_TOKEN_SECRET).remove(KEY_USERNAME).commit();
	}

	public boolean isAuthenticated()
	{
		SharedPreferences prefs = TheChurchApp.getPreferences();
		// Both token and secret are needed; a saved username alone does not count.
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
		// Copied into finals so that setting new values after this call does not change the
		// running task.
		final String username = this.username, password = this.password;

		HttpDownloader.execute(new Callable<Object>()
		{
			@Override
			public Object call() throws TwitterException
			{
				// xAuth: the username and password are exchanged for an access token directly.
				AccessToken token = createTwitter(null).getOAuthAccessToken(username, password);
				// Stores the screen name the token reports, not the typed username; the in-memory
				// username field is left as it was.
				TheChurchApp.getPreferences().edit().putString(KEY_TOKEN, token.getToken()).putString(KEY_TOKEN_SECRET, token.getTokenSecret()).putString(KEY_USERNAME, token.getScreenName()).commit();
				return token;
			}
		}, new TaskResult(TASK_AUTHENTICATION));
	}

	public void postStatus(final String status)
	{
		SharedPreferences prefs = TheChurchApp.getPreferences();
		// The token is read on the calling thread at call time; when not signed in, both parts are
		// null.
		final AccessToken token = new AccessToken(prefs.getString(KEY_TOKEN, null), prefs.getString(KEY_TOKEN_SECRET, null));

		HttpDownloader.execute(new Callable<Object>()
		{
			@Override
			public Object call() throws TwitterException
			{
				return createTwitter(token).updateStatus(status);
			}
		}, new TaskResult(TASK_NEW_STATUS));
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
			// Without a token, the instance can only request an access token.
			builder.setOAuthAccessToken(token.getToken());
			builder.setOAuthAccessTokenSecret(token.getTokenSecret());
		}

		return new TwitterFactory(builder.build()).getInstance();
	}

	/**
	 * Hands the outcome of a task to the callback under the task's name.
	 */
	private class TaskResult implements HttpDownloader.Result<Object>
	{
		private final String requester;

		TaskResult(String requester)
		{
			this.requester = requester;
		}

		@Override
		public void onSuccess(Object result)
		{
			// Runs on the main thread, because HttpDownloader.execute posts results there.
			callback.onTaskSuccess(requester, result);
		}

		@Override
		public void onFailure(Exception e)
		{
			Log.e(TAG, requester + " failed: " + e.getMessage());
			callback.onError(requester);
		}
	}
}
