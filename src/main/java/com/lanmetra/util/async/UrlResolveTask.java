/*
 * Resolves a link by running follow on HttpDownloader's shared background pool through execute,
 * one HTTP request per hop, and passes either the final url or whatever follow threw to the
 * Callback, both on the main thread.
 */
package com.lanmetra.util.async;

import com.lanmetra.util.http.HttpDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Follows a url's redirects on a background thread and answers the final url on the main thread.
 */
public class UrlResolveTask
{
	public interface Callback
	{
		void onUrlResolved(String url);

		void onUrlResolveFailed(Exception e);
	}

	private static final int MAX_REDIRECTS = 10;
	private static final int TIMEOUT = 30000;

	private final Callback callback;

	public UrlResolveTask(Callback callback)
	{
		this.callback = callback;
	}

	public void resolve(final String url)
	{
		HttpDownloader.execute(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				return follow(url);
			}
		}, new HttpDownloader.Result<String>()
		{
			@Override
			public void onSuccess(String resolved)
			{
				callback.onUrlResolved(resolved);
			}

			@Override
			public void onFailure(Exception e)
			{
				callback.onUrlResolveFailed(e);
			}
		});
	}

	private static String follow(String url) throws IOException
	{
		URL current = new URL(url);
		// Runs at most MAX_REDIRECTS + 1 requests: with 10, up to ten redirects are followed and
		// the eleventh response must be a 2xx, or the loop ends with "Too many redirects".
		for (int i = 0; i <= MAX_REDIRECTS; i++)
		{
			HttpURLConnection connection = (HttpURLConnection) current.openConnection();
			try
			{
				// Redirects are followed here, so ones that change protocol are followed too.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				int status = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				// A 3xx without a Location header is handled like any other non-2xx status and
				// fails.
				if (status >= 300 && status <= 399 && location != null)
				{
					current = new URL(current, location);
				}
				else if (status >= 200 && status <= 299)
				{
					return current.toString();
				}
				else
				{
					throw new IOException(String.format("HTTP %d from %s", status, current));
				}
			}
			finally
			{
				connection.disconnect();
			}
		}
		throw new IOException("Too many redirects: " + url);
	}
}
