package com.lanmetra.util;

import android.util.Log;

import com.lanmetra.util.async.UrlResolveTask;

/**
 * Prepares text for a tweet: loadUrl follows the link's redirects and hands the final url to the
 * listener's appendText on the main thread.
 */
public class TwitterStatusTask implements UrlResolveTask.Callback
{
	private static final String TAG = "TwitterStatusTask";
	private static final String TASK_URL = "url_task";

	public interface StatusListener
	{
		void appendText(String requester, String text);
	}

	private final StatusListener listener;
	private String url;

	public TwitterStatusTask(StatusListener listener)
	{
		this.listener = listener;
	}

	public void loadUrl(String url)
	{
		// Kept for the failure path; a later loadUrl overwrites it before the first has finished.
		this.url = url;
		new UrlResolveTask(this).resolve(url);
	}

	@Override
	public void onUrlResolved(String url)
	{
		// Both paths report under "url_task", so the listener cannot tell a resolved url from an
		// unresolved one.
		listener.appendText(TASK_URL, url);
	}

	@Override
	public void onUrlResolveFailed(Exception e)
	{
		// The link as given still leads to the page, so it is appended unresolved.
		Log.w(TAG, "Could not resolve " + url + ": " + e);
		listener.appendText(TASK_URL, url);
	}
}
