package com.lanmetra.util.cache;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list of items a local cache holds, as read from a cache.json manifest.
 */
public class CacheManifest
{
	@Expose
	public List<CacheItem> cacheItems = new ArrayList<CacheItem>();

	/**
	 * Null until index() runs; index() must run again after cacheItems changes.
	 */
	public HashMap<String, CacheItem> indexedItems;

	/**
	 * Builds the key look-up; a later item with the same key wins.
	 */
	public void index()
	{
		indexedItems = new HashMap<String, CacheItem>();
		for (CacheItem item : cacheItems)
		{
			indexedItems.put(item.key, item);
		}
	}

	/**
	 * True when every item is in place.
	 */
	public boolean validate()
	{
		for (CacheItem item : cacheItems)
		{
			if (!item.validate())
			{
				// Stops at the first item that fails.
				return false;
			}
		}
		return true;
	}

	/**
	 * The paths of the downloaded files the items use.
	 */
	public List<String> createFileList()
	{
		List<String> files = new ArrayList<String>();
		for (CacheItem item : cacheItems)
		{
			String path = LocalCache.getFilePathForCacheItem(item);
			// Items with no path are left out.
			if (path != null)
			{
				files.add(path);
			}
		}
		return files;
	}
}
