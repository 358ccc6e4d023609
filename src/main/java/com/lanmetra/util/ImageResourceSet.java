package com.lanmetra.util;

import java.net.URL;
import java.util.EnumMap;

/**
 * The older form of a handler's images: one url for each kind of image.
 */
public class ImageResourceSet extends EnumMap<ImageResourceSet.ResourceKey, URL>
{
	public enum ResourceKey
	{
		POSTERIMAGE, IMAGE, ALBUMART
	}

	public ImageResourceSet()
	{
		// EnumMap needs the key class to know its keys and their order.
		super(ResourceKey.class);
	}

	public URL getUrl(ResourceKey key)
	{
		return get(key);
	}

	/**
	 * True when at least one url is set.
	 */
	public boolean isValid()
	{
		// A key may map to null, so a key being present does not count.
		for (URL url : values())
		{
			if (url != null)
			{
				return true;
			}
		}
		return false;
	}
}
