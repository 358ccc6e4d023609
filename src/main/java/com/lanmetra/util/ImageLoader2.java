package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from a stream no larger than needed for a given width.
 */
public class ImageLoader2
{
	public interface StreamProvider
	{
		/**
		 * A new stream over the image each time it is called.
		 */
		InputStream openStream() throws IOException;
	}

	public static final ImageLoader2 shared = new ImageLoader2();

	/**
	 * Decodes the image, subsampled by a power of two while it stays at least width wide; a width
	 * of 0 or less decodes it full size. Null when it cannot be read.
	 */
	public Bitmap loadBitmap(StreamProvider provider, int width)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			if (width > 0)
			{
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				InputStream in = provider.openStream();
				if (in == null)
				{
					return null;
				}
				BitmapFactory.decodeStream(in, null, bounds);
				in.close();
				// Doubles the sample size while the result stays at least width wide. Example:
				// outWidth 1000 and width 300 gives 2, since 1000/2 = 500 ≥ 300 but 1000/4 = 250 <
				// 300, so the image decodes 500 wide.
				while (bounds.outWidth / (options.inSampleSize * 2) >= width)
				{
					options.inSampleSize *= 2;
				}
			}

			// The bounds pass has consumed the first stream, so the pixels are read from a fresh
			// one.
			InputStream in = provider.openStream();
			if (in == null)
			{
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * A copy of the artwork for the remote control client, which takes ownership of (and may recycle)
	 * the bitmap it is given.
	 */
	public static Bitmap prepareArtwork(Bitmap bitmap)
	{
		// The client gets its own copy, so recycling it leaves the caller's bitmap usable.
		return (bitmap != null) ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
	}
}
