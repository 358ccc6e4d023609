/*
 * Runs blocking work on a shared thread pool and delivers its outcome on the main thread. request
 * wraps fetch in a Callable and hands it, with the instance's HttpCallback, to the static execute,
 * which other classes also call directly with their own tasks. fetch reads asset urls and existing
 * local files without the network. Otherwise it opens an HTTP connection, sending a POST body when
 * postData is given, and returns the whole response body as bytes.
 */
package com.lanmetra.util.http;

import android.os.Handler;
import android.os.Looper;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AssetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a url (GET, or POST with HttpPostData) on a background thread and answers the callback on
 * the main thread. Asset urls and local file paths are read directly.
 */
public class HttpDownloader
{
	private static final int TIMEOUT = 30000;
	/**
	 * A cached pool starts threads as needed, so requests run concurrently and their callbacks may
	 * arrive in any order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * The outcome of a task run by execute, delivered on the main thread.
	 */
	public interface Result<T>
	{
		void onSuccess(T value);

		void onFailure(Exception e);
	}

	private final HttpCallback callback;

	public HttpDownloader(HttpCallback callback)
	{
		this.callback = callback;
	}

	public void download(String url)
	{
		request(url, null, null);
	}

	public void request(final String url, final Map<String, String> headers, final HttpPostData postData)
	{
		execute(new Callable<byte[]>()
		{
			@Override
			public byte[] call() throws Exception
			{
				return fetch(url, headers, postData);
			}
		}, callback);
	}

	/**
	 * Runs task on the background pool and hands its result, or what it threw, to result on the
	 * main thread.
	 */
	public static <T> void execute(final Callable<T> task, final Result<T> result)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Posting through a handler on the main looper is what moves both outcomes off the
				// pool thread.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				try
				{
					final T value = task.call();
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							result.onSuccess(value);
						}
					});
				}
				catch (final Exception e)
				{
					// Any Exception from the task, such as the "HTTP 404" IOException from fetch,
					// reaches onFailure instead of onSuccess.
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							result.onFailure(e);
						}
					});
				}
			}
		});
	}

	private static byte[] fetch(String url, Map<String, String> headers, HttpPostData postData) throws IOException
	{
		if (url == null)
		{
			throw new IOException("No url to fetch");
		}

		if (!AssetUtils.isRemote(url))
		{
			if (AssetUtils.isAssetUrl(url))
			{
				return readFully(TheChurchApp.getInstance().getAssets().open(AssetUtils.getAssetPath(url)));
			}
			File file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
			if (file.isFile())
			{
				return readFully(new FileInputStream(file));
			}
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			if (postData != null)
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				if (postData.contentType != null)
				{
					connection.setRequestProperty("Content-Type", postData.contentType);
				}
				byte[] body = (postData.data != null) ? postData.data : new byte[0];
				// The body length is fixed before writing, so it is sent with a Content-Length;
				// null data sends an empty body of length 0.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			int status = connection.getResponseCode();
			if (status < 200 || status > 299)
			{
				throw new IOException(String.format("HTTP %d", status));
			}

			return readFully(connection.getInputStream());
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * Buffers the whole stream in memory and closes it whether or not reading fails.
	 */
	private static byte[] readFully(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
