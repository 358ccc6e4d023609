package com.lanmetra.util.cache;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.util.AssetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * One entry of a cache manifest: a file, an image or a colour, looked up by key.
 */
public class CacheItem
{
	public enum CacheItemType
	{
		Image, Color, File
	}

	@Expose
	public String key;

	@Expose
	public String url;

	/**
	 * MD5 of the item's file, lowercase hex.
	 */
	@Expose
	public String hash;

	@Expose
	public CacheItemType itemType;

	@Expose
	public String color;

	@Expose
	public ImageSet imageSet;

	/**
	 * A global item of the shared cache overrides the app's own item with the same key.
	 */
	@Expose
	public boolean isGlobal;

	/**
	 * True when the item needs no download: a colour, an asset, or a downloaded file whose MD5
	 * matches the hash.
	 */
	public boolean validate()
	{
		if (itemType == CacheItemType.Color)
		{
			// A colour lives in the manifest and has no file.
			return true;
		}

		String path = LocalCache.getFilePathForCacheItem(this);
		if (path == null)
		{
			// No path means the item has to be fetched.
			return false;
		}
		if (AssetUtils.isAssetUrl(path))
		{
			// Assets ship with the app and are not checked against the hash.
			return true;
		}

		File file = new File(path);
		if (!file.isFile() || hash == null)
		{
			// Without a hash a file cannot be confirmed, so it counts as missing.
			return false;
		}

		try
		{
			InputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int offset = 0, count;
			// read may return fewer bytes than asked for, so the loop continues until the buffer
			// is full or the stream ends.
			while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) > 0)
			{
				offset += count;
			}
			in.close();
			// Ignoring case lets uppercase hex in the manifest still match.
			return hash.equalsIgnoreCase(LocalCache.md5Hash(bytes));
		}
		catch (Exception e)
		{
			// Any read error counts as invalid, so the item is fetched again.
			return false;
		}
	}
}
