package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.DeviceUtils;
import com.lanmetra.util.ImageResourceSet;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * List of image variants; lookups first drop entries with no key and no url or a negative width,
 * then sort by ascending width.
 */
public class ImageSet extends ArrayList<ImageSet.ImageSpec>
{
	public static final int TARGET_WIDTH_SCREEN = -1;
	public static final int MAX_WIDTH_ON_CELL_CONNECTION = 640;

	public static class ImageSpec implements Comparable<ImageSpec>
	{
		@Expose
		public URL url;

		@Expose
		public int width;

		@Expose
		@SerializedName("assetKey")
		public String imageCacheKey;

		@Expose
		public String color;

		public int compareTo(ImageSpec image)
		{
			if (image == null)
			{
				return 1;
			}
			// Subtraction is safe only because widths kept after filtering are non-negative; equal
			// widths compare as 0.
			return width - image.width;
		}
	}

	public static ImageSet CreateFromLegacyResourceSet(ImageResourceSet resources, ImageResourceSet.ResourceKey key)
	{
		// Returns null when resources are null or invalid, so callers must null-check; the single
		// spec has width 0.
		ImageSet imageSet = null;
		if (resources != null && resources.isValid())
		{
			imageSet = new ImageSet();
			ImageSpec image = new ImageSpec();
			image.url = resources.getUrl(key);
			imageSet.add(image);
		}
		return imageSet;
	}

	/**
	 * Starts at -1 so the first lookup always filters and sorts; it then caches against modCount,
	 * which the removals inside also bump.
	 */
	private int sortModCount = -1;

	private void ensureSort()
	{
		if (sortModCount != modCount)
		{
			// remove images that have neither a key nor a url, or that have a negative width
			for (Iterator<ImageSpec> it = this.iterator(); it.hasNext();)
			{
				ImageSpec image = it.next();
				if ((image.imageCacheKey == null && image.url == null) || image.width < 0)
				{
					it.remove();
				}
			}

			Collections.sort(this);
			// Recorded after filtering and sorting, so removals made there do not force another
			// pass on the next call.
			sortModCount = modCount;
		}
	}

	/**
	 * Gets the best image spec for a given width.
	 */
	public ImageSpec getOptimalImageSpecForWidth(int width)
	{
		// we want the smallest resolution image we can get, but don't super scale up
		if (width == TARGET_WIDTH_SCREEN)
		{
			width = DeviceUtils.getDisplayMetrics().widthPixels;
		}

		ensureSort();

		ImageSpec smallestSuperScaledImage = null;
		ImageSpec largestImage = null;
		for (int i = 0; i < size(); ++i)
		{
			ImageSpec image = get(i);

			// if it's a monster, on a cell connection, don't give it to them.  otherwise give it to them only if we don't have
			// an alternative or the image is small enough not to matter
			boolean cellConnection = !AssetUtils.isOnWifi();
			// On cell data, the first spec wider than 640 ends the scan with no larger candidate,
			// so only a smaller spec can win.
			if (image.width > MAX_WIDTH_ON_CELL_CONNECTION && cellConnection)
			{
				largestImage = null;
				break;
			}
			else if (image.width >= width)
			{
				largestImage = image;
				break;
			}
			else
			{
				// Ascending order means this keeps the widest spec still narrower than the
				// request.
				smallestSuperScaledImage = image;
			}
		}

		ImageSpec winningImage = smallestSuperScaledImage;

		if (largestImage != null)
		{
			// take the largest image only if it is no more than 4 times the requested width
			if (largestImage.width / (double) width <= 4)
			{
				winningImage = largestImage;
			}
			else
			{
				// otherwise only take the largest image if there is no smaller image or the requested width
				// is more than twice the width of the smallest super scaled image
				if (smallestSuperScaledImage == null || width / (double) Math.max(smallestSuperScaledImage.width, 1) > 2)
				{
					winningImage = largestImage;
				}
				else
				{
					winningImage = smallestSuperScaledImage;
				}
			}
		}

		// Null when the set is empty after filtering.
		return winningImage;
	}

	public String getOptimalKeyForWidth(int width)
	{
		ImageSpec image = getOptimalImageSpecForWidth(width);
		return image != null ? image.imageCacheKey : null;
	}

	public URL getOptimalUrlForWidth(int width)
	{
		ImageSpec image = getOptimalImageSpecForWidth(width);
		return image != null ? image.url : null;
	}
}
