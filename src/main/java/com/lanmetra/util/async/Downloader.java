package com.lanmetra.util.async;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.hash.HashGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on a single worker thread. Progress is reported from the
 * worker; completion and failure are reported on the main thread.
 */
public class Downloader
{
	public interface DownloadListener
	{
		/**
		 * Asked when the download is requested; returning false drops it.
		 */
		boolean shouldBeginDownload(String url, String destination, Object key);

		/**
		 * Called on the worker thread.
		 */
		void onProgressChanged(String url, Object key, long bytesDownloaded, long totalBytes, long bytesPerMillisecond);

		/**
		 * The data is in the destination file; bytes is null.
		 */
		void onDownloadComplete(byte[] bytes, String url, String destination, Object key);

		/**
		 * Also called for a download stopped by cancel.
		 */
		void onDownloadFailed(String url, String reason, Object key);
	}

	private static class Download
	{
		final String url;
		final Object key;
		final DownloadListener listener;
		final String destination;
		volatile boolean cancelled = false;

		Download(String url, Object key, DownloadListener listener, String destination)
		{
			this.url = url;
			this.key = key;
			this.listener = listener;
			this.destination = destination;
		}
	}

	private static final int TIMEOUT = 30000;
	private static final long PROGRESS_INTERVAL = 250;
	/**
	 * A single thread runs downloads one at a time, in the order they were requested.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	// Queued and running downloads, in order.
	private static final List<Download> downloads = new ArrayList<Download>();

	/**
	 * Queues url for download to destination: a file path, or a Class whose directory (see
	 * getDirectory) receives a file named after the url.
	 */
	public static void download(String url, Object key, DownloadListener listener, Object destination)
	{
		// The path is worked out before shouldBeginDownload so the listener sees the final file.
		// getDirectory creates the folder even when the download is declined.
		String path = (destination instanceof Class) ? String.format("%s/%s", getDirectory((Class<?>) destination), fileNameFor(url)) : (String) destination;
		if (!listener.shouldBeginDownload(url, path, key))
		{
			return;
		}

		final Download download = new Download(url, key, listener, path);
		synchronized (downloads)
		{
			// Listed before it is queued, so isDownloading and cancel see it at once.
			downloads.add(download);
		}
		worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				perform(download);
			}
		});
	}

	/**
	 * Stops every queued or running download of url; each reports onDownloadFailed.
	 */
	public static void cancel(String url)
	{
		synchronized (downloads)
		{
			for (Download download : downloads)
			{
				if (download.url != null && download.url.equals(url))
				{
					// Only sets a flag. The worker checks it before connecting and after each
					// read, so a blocked read runs until data or the timeout. The entry stays
					// listed until perform removes it.
					download.cancelled = true;
				}
			}
		}
	}

	public static boolean isDownloading(String url)
	{
		synchronized (downloads)
		{
			for (Download download : downloads)
			{
				// Cancelled entries still in the list do not count.
				if (!download.cancelled && download.url != null && download.url.equals(url))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether there is storage to download into.
	 */
	public static boolean isDownloadAvailable()
	{
		File dir = TheChurchApp.getInstance().getFilesDir();
		// Any usable space counts; the size of the download is not checked.
		return dir != null && dir.canWrite() && dir.getUsableSpace() > 0;
	}

	/**
	 * A folder of its own for each owner class under the app's files directory.
	 */
	public static String getDirectory(Class<?> owner)
	{
		File dir = new File(TheChurchApp.getInstance().getFilesDir(), owner.getSimpleName());
		dir.mkdirs();
		return dir.getPath();
	}

	private static String fileNameFor(String url)
	{
		String name = HashGenerator.hashText(String.valueOf(url));
		String last = (url != null) ? Uri.parse(url).getLastPathSegment() : null;
		int dot = (last != null) ? last.lastIndexOf('.') : -1;
		return (dot >= 0) ? name + last.substring(dot) : name;
	}

	private static void perform(final Download download)
	{
		String failure = null;
		File file = new File(download.destination);
		try
		{
			if (download.cancelled)
			{
				// A download cancelled while queued fails through the same path as any other
				// failure.
				throw new IOException("cancelled");
			}

			URLConnection connection = new URL(download.url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection instanceof HttpURLConnection)
			{
				int status = ((HttpURLConnection) connection).getResponseCode();
				// Any status outside 2xx fails the download. Redirects are left to
				// HttpURLConnection's defaults.
				if (status < 200 || status > 299)
				{
					throw new IOException(String.format("HTTP %d", status));
				}
			}

			// -1 when the server sends no length.
			long total = connection.getContentLengthLong();
			File parent = file.getParentFile();
			if (parent != null)
			{
				parent.mkdirs();
			}

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				long start = System.currentTimeMillis(), lastReport = 0, done = 0;
				byte[] buffer = new byte[16384];
				int count;
				while ((count = in.read(buffer)) != -1)
				{
					if (download.cancelled)
					{
						throw new IOException("cancelled");
					}
					out.write(buffer, 0, count);
					done += count;

					long now = System.currentTimeMillis();
					// lastReport starts at 0, so the first chunk always reports. After that,
					// reports come at most every 250 ms.
					if (now - lastReport >= PROGRESS_INTERVAL)
					{
						lastReport = now;
						// Example: 500000 bytes in 2000 ms gives 250 bytes per millisecond. The
						// max(…, 1) avoids division by zero.
						download.listener.onProgressChanged(download.url, download.key, done, total, done / Math.max(now - start, 1));
					}
				}
				long elapsed = Math.max(System.currentTimeMillis() - start, 1);
				// A last report is always sent. When the length was unknown, done stands in as the
				// total.
				download.listener.onProgressChanged(download.url, download.key, done, (total >= 0) ? total : done, done / elapsed);
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		catch (Exception e)
		{
			failure = (e.getMessage() != null) ? e.getMessage() : e.toString();
			// Removes a partial file after an error or cancel. If the file was never created,
			// delete just returns false.
			file.delete();
		}

		synchronized (downloads)
		{
			// Removed before the listener is told, so isDownloading is already false inside the
			// callbacks.
			downloads.remove(download);
		}

		final String reason = failure;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (reason == null)
				{
					download.listener.onDownloadComplete(null, download.url, download.destination, download.key);
				}
				else
				{
					download.listener.onDownloadFailed(download.url, reason, download.key);
				}
			}
		});
	}
}
