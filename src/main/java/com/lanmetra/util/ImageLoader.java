/*
 * Every public load goes through fetch, which answers from the memory cache when allowed, else
 * downloads the url and decodes the bytes through ImageLoader2.shared at the requested width;
 * callers differ only in what they do with the bitmap or null.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.http.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Loads images (remote, asset or local file urls) in the background into image views or bitmap
 * lists, answering on the main thread. With cache set, decoded images are kept in memory by url.
 */
public class ImageLoader
{
	public interface Callback
	{
		void onLoadStarted(ImageView imageView);

		/**
		 * For bitmap loads imageView is null and a loaded bitmap has been added to the list.
		 */
		void onLoaded(ImageView imageView, boolean success);
	}

	private interface Result
	{
		void onBitmap(Bitmap bitmap);
	}

	private static final long FADE_DURATION = 300;

	/**
	 * The cache holds an eighth of the heap limit in bytes, clamped to int range, so a 256 MB heap
	 * gives 32 MB.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE))
	{
		@Override
		protected int sizeOf(String key, Bitmap bitmap)
		{
			// Entries are sized in bytes to match that limit, with a floor of 1.
			return Math.max(bitmap.getByteCount(), 1);
		}
	};

	public static void load(ImageView imageView, String url, boolean cache)
	{
		loadImage(imageView, url, cache, false);
	}

	public static void loadImage(final ImageView imageView, String url, boolean cache, final boolean fadeIn)
	{
		// A null view or url returns with no download and no callback.
		if (imageView == null || url == null)
		{
			return;
		}

		// The view's current width is both the decode width and part of the cache key, so a view
		// not yet laid out asks with 0.
		fetch(url, cache, imageView.getWidth(), new Result()
		{
			@Override
			public void onBitmap(Bitmap bitmap)
			{
				// A failed load leaves the view's previous image in place.
				if (bitmap != null)
				{
					imageView.setImageBitmap(bitmap);
					if (fadeIn)
					{
						imageView.setAlpha(0f);
						imageView.animate().alpha(1f).setDuration(FADE_DURATION);
					}
				}
			}
		});
	}

	public static void loadBitmap(final List<Bitmap> bitmaps, String url, boolean cache, final Callback callback)
	{
		// On a cache hit onLoaded runs synchronously, inside this call, right after onLoadStarted.
		callback.onLoadStarted(null);
		fetch(url, cache, 0, new Result()
		{
			@Override
			public void onBitmap(Bitmap bitmap)
			{
				if (bitmap != null)
				{
					bitmaps.add(bitmap);
				}
				callback.onLoaded(null, bitmap != null);
			}
		});
	}

	/**
	 * Like loadBitmap, with the image scaled so that its larger side is size pixels.
	 */
	public static void loadScaledBitmap(final List<Bitmap> bitmaps, String url, boolean cache, final Callback callback, final int size)
	{
		callback.onLoadStarted(null);
		fetch(url, cache, size, new Result()
		{
			@Override
			public void onBitmap(Bitmap bitmap)
			{
				if (bitmap != null)
				{
					// A 1000x500 bitmap with size 200 scales by 0.2 to 200x100; the floor of 1
					// keeps a very thin image's short side from rounding to 0.
					float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
					int width = Math.max(Math.round(bitmap.getWidth() * scale), 1);
					int height = Math.max(Math.round(bitmap.getHeight() * scale), 1);
					bitmaps.add(Bitmap.createScaledBitmap(bitmap, width, height, true));
				}
				callback.onLoaded(null, bitmap != null);
			}
		});
	}

	private static void fetch(String url, final boolean cache, final int width, final Result result)
	{
		// The same url at different widths gets separate entries, such as "a.png#0" and
		// "a.png#200".
		final String cacheKey = String.format("%s#%d", url, width);
		Bitmap cached = cache ? memoryCache.get(cacheKey) : null;
		if (cached != null)
		{
			result.onBitmap(cached);
			return;
		}

		new HttpDownloader(new HttpCallback()
		{
			@Override
			public void onSuccess(final byte[] data)
			{
				Bitmap bitmap = ImageLoader2.shared.loadBitmap(new ImageLoader2.StreamProvider()
				{
					@Override
					public InputStream openStream()
					{
						return new ByteArrayInputStream(data);
					}
				}, width);
				// Only successful decodes are stored, so a failure is fetched from the network
				// again next time.
				if (bitmap != null && cache)
				{
					memoryCache.put(cacheKey, bitmap);
				}
				result.onBitmap(bitmap);
			}

			@Override
			public void onFailure(Exception e)
			{
				result.onBitmap(null);
			}
		}).download(url);
	}
}
