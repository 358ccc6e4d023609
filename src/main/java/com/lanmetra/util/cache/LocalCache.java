/*
 * Keeps a local cache of images, colors and files described by JSON manifests: a default manifest
 * bundled in the app's assets, an active manifest downloaded earlier, and a pending manifest being
 * fetched. The active and pending manifest hashes are stored in shared preferences under keys
 * built from the app key, and manifest files are saved under the download directory as
 * "cache.json_<hash>". initializePendingManifest compares a server hash with the stored hashes. A
 * new manifest is downloaded, checked against its MD5, recorded as pending, its out-of-date items
 * are downloaded, and it is activated once the download counter reaches zero. Static getters look
 * in the active manifest, then the default one, then the shared instance's active manifest.
 */
package com.lanmetra.util.cache;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.ImageLoader2;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.async.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

public class LocalCache implements Downloader.DownloadListener
{
	private static final String TAG = "LocalCache", DIR = "LocalCache", FILENAME_MANIFEST = "cache.json", FILE_LOCALCACHE_DEFAULT = "defaultCache.json";
	private static final String FORMAT_KEY_LOCALCACHE_HASH_ACTIVE = "localCacheHashActive_%s", FORMAT_KEY_LOCALCACHE_HASH_PENDING = "localCacheHashPending_%s";
	private static final String FILE_LOCALCACHE_SCHEME = "file";

	/**
	 * Told when a downloaded manifest is swapped in; stays null until setDelegate is called.
	 */
	private SetupDelegate setupDelegate;
	private String appKey;
	private CacheManifest manifestActive;
	/**
	 * Manifest whose items are still being downloaded; it becomes manifestActive on activation.
	 */
	private CacheManifest manifestPending;
	private CacheManifest manifestDefault;
	/**
	 * Number of item downloads still expected; downloadPendingManifestItems adds one extra count
	 * while it runs.
	 */
	private int pendingDownloads;

	public LocalCache(String appKey)
	{
		pendingDownloads = 0;
		setupDelegate = null;
		this.appKey = appKey;
		initializeCache();
	}

	private void initializeCache()
	{
		manifestDefault = loadDefaultManifest();
		if (manifestDefault != null)
		{
			for (CacheItem item : manifestDefault.cacheItems)
			{
				// Default item URLs become "LocalCache/<url>", the same asset directory the
				// default manifest is opened from.
				item.url = String.format("%s/%s", DIR, item.url);
			}

			manifestDefault.index();
		}

		// Reads the manifest file named by the stored active hash, so a manifest recorded as
		// active in an earlier session is used after a restart.
		manifestActive = loadManifest(getActiveHashKey());
		if (manifestActive != null)
		{
			manifestActive.index();
		}
	}

	private CacheManifest parseManifest(InputStream contents) throws IOException
	{
		// The buffer size comes from available(), and the bytes are decoded with the platform
		// default charset.
		byte[] buf = new byte[contents.available()];
		contents.read(buf, 0, contents.available());
		String json = new String(buf);
		return parseManifest(json);
	}

	private CacheManifest parseManifest(String json)
	{
		CacheManifest manifest = null;
		if (json != null)
		{
			// Only fields marked with @Expose are filled from the JSON.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			manifest = gson.fromJson(json, CacheManifest.class);
		}

		return manifest;
	}

	private CacheManifest loadDefaultManifest()
	{
		CacheManifest manifest = null;

		// Any failure to open or parse the bundled manifest is swallowed, and the result is null.
		try (InputStream ins = TheChurchApp.getInstance().getAssets().open(String.format("%s/%s", DIR, FILE_LOCALCACHE_DEFAULT)))
		{
			manifest = parseManifest(ins);
		}
		catch (Exception e)
		{

		}

		return manifest;
	}

	private CacheManifest loadManifest(String hashKey)
	{
		CacheManifest manifest = null;
		String path = getFilePathForManifest(hashKey);
		if (path != null)
		{
			try (InputStream ins = new FileInputStream(path))
			{
				manifest = parseManifest(ins);
			}
			catch (Exception e)
			{

			}
		}

		return manifest;
	}

	private static String getFilePathForManifest(String hashKey)
	{
		SharedPreferences prefs = TheChurchApp.getPreferences();
		String hash = prefs.getString(hashKey, null);
		// With no stored hash, String.format writes "null", so the name ends in "_null"; a failed
		// open in loadManifest then gives a null manifest.
		return String.format("%s/%s_%s", Downloader.getDirectory(LocalCache.class), FILENAME_MANIFEST, hash);
	}

	public void initializePendingManifest(String url, String hash)
	{
		if (StringUtils.hasText(url) && StringUtils.hasText(hash))
		{
			// md5Hash produces lowercase hex, and stored hashes are compared with equals, so the
			// server hash is lowercased first.
			hash = hash.toLowerCase();

			SharedPreferences prefs = TheChurchApp.getPreferences();
			String activeHash = prefs.getString(getActiveHashKey(), null);
			String downloadDir = Downloader.getDirectory(LocalCache.class);
			String destination = String.format("%s/%s_%s", downloadDir, FILENAME_MANIFEST, hash);

			if (hash.equals(activeHash))
			{
				// Already the active cache; no activation is pending.
				AppPreferences appPrefs = AppPreferences.getInstance();
				appPrefs.setActivationPending(false);

				// Cleanup is skipped for the app utility, while a local cache is in use, and when the
				// active manifest could not be loaded.
				if (!ApiClient.isAppUtility() && !appPrefs.isLocalCacheInUse() && manifestActive != null)
				{
					// Remove any stale cache files and caches that are no longer in use.
					File dir = new File(downloadDir);
					List<String> files = manifestActive.createFileList();
					// Kept: every file listed by the active manifest plus the active manifest file
					// itself. Any other file in the download directory is deleted, including old
					// manifests and old item versions.
					files.add(destination);
					File[] children = dir.listFiles();
					for (File child : children)
					{
						if (!files.contains(child.getPath()))
						{
							child.delete();
						}
					}
				}
			}
			else if (hash.equals(prefs.getString(getPendingHashKey(), null)))
			{
				// It's pending. Process pending files.
				manifestPending = loadManifest(getPendingHashKey());
				// The manifest was verified and recorded earlier but not yet activated. Items
				// already valid are skipped, and only the rest are downloaded again.
				downloadPendingManifestItems();
			}
			else
			{
				// It's new. Download its cache.json file to the pending spot.
				Downloader.download(url, hash, this, destination);
			}
		}
	}

	private String getPendingHashKey()
	{
		return String.format(FORMAT_KEY_LOCALCACHE_HASH_PENDING, appKey);
	}

	private String getActiveHashKey()
	{
		return String.format(FORMAT_KEY_LOCALCACHE_HASH_ACTIVE, appKey);
	}

	private void activatePendingManifest()
	{
		SharedPreferences prefs = TheChurchApp.getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Preferences move the pending hash to active and are committed at once. The in-memory
		// swap only happens while the activation flag is set; otherwise the new manifest is loaded
		// by initializeCache on the next construction.
		editor.putString(getActiveHashKey(), prefs.getString(getPendingHashKey(), null));
		editor.remove(getPendingHashKey());
		editor.commit();

		// Only swap in the pending manifest when an activation is pending.
		AppPreferences appPrefs = AppPreferences.getInstance();
		if (appPrefs.isActivationPending())
		{
			appPrefs.setActivationPending(false);

			manifestActive = manifestPending;
			manifestPending = null;
			// The map of items is rebuilt so lookups see the new items.
			manifestActive.index();

			if (setupDelegate != null)
			{
				setupDelegate.onLocalCacheActivated(true);
			}
		}
	}

	private void downloadPendingManifestItems()
	{
		// Starting at one keeps the counter above zero until the loop ends. For example, three
		// items to fetch leave it at 4 after the loop and 3 after the final decrement, so
		// activation comes with the third completion. With nothing to fetch, it stays at 1 and the
		// manifest is activated at once.
		pendingDownloads = 1;
		for (CacheItem item : manifestPending.cacheItems)
		{
			if (!item.validate())
			{
				String destination = getFilePathForCacheItem(item);
				// Items whose key would resolve outside the cache directory get no path and are
				// not downloaded.
				if (destination == null)
				{
					continue;
				}
				pendingDownloads++;
				Downloader.download(item.url, item.hash, this, destination);
			}
		}

		if (pendingDownloads == 1)
		{
			activatePendingManifest();
		}

		pendingDownloads--;
	}

	public static Bitmap getCachedBitmap(String key, int width)
	{
		Bitmap bitmap = null;
		final CacheItem item = getCachedItem(key, CacheItem.CacheItemType.Image);
		if (item != null && item.imageSet != null)
		{
			URL url = item.imageSet.getOptimalUrlForWidth(width);
			if (url != null)
			{
				item.url = getFilePathForImageUrl(url);
				// The loader reads the image from the cached item's stream.
				bitmap = ImageLoader2.shared.loadBitmap(new ImageLoader2.StreamProvider()
				{
					@Override
					public InputStream openStream() throws IOException
					{
						return getCacheItemStream(item);
					}
				}, width);
			}
		}

		return bitmap;
	}

	public static Integer getCachedColor(String key)
	{
		CacheItem item = getCachedItem(key, CacheItem.CacheItemType.Color);
		// Returns null when no Color item has this key; otherwise the item's color string goes
		// through Color.parseColor.
		return (item != null) ? Color.parseColor(item.color) : null;
	}

	public static byte[] getCachedFile(String key)
	{
		byte[] data = null;

		CacheItem item = getCachedItem(key, CacheItem.CacheItemType.File);
		try
		{
			InputStream file = getCacheItemStream(item);
			if (file != null)
			{
				byte[] buffer = new byte[file.available()];
				// A missing item gives a null stream and null data, and any read error is
				// swallowed, also giving null.
				file.read(buffer, 0, file.available());
				file.close();
				data = buffer;
			}
		}
		catch (Exception e)
		{

		}

		return data;
	}

	private static CacheItem getCachedItem(String key, CacheItem.CacheItemType type)
	{
		CacheItem item = null;
		AppPreferences prefs = AppPreferences.getInstance();
		LocalCache cache = prefs.getLocalCache();

		if (cache.manifestActive != null)
		{
			// A key found with the wrong type counts as not found, so the search moves on to the
			// default manifest.
			item = getCachedItem(key, type, cache.manifestActive.indexedItems);
		}

		if (item == null && cache.manifestDefault != null)
		{
			item = getCachedItem(key, type, cache.manifestDefault.indexedItems);
		}

		if (prefs.isLocalCacheInUse())
		{
			AppPreferences sharedPrefs = AppPreferences.getSharedInstance();
			CacheManifest manifestShared = sharedPrefs.getLocalCache().manifestActive;

			if (manifestShared != null)
			{
				CacheItem sharedItem = getCachedItem(key, type, manifestShared.indexedItems);
				// The shared manifest's item wins when this app has none for the key, or when the
				// shared item is marked global.
				if (sharedItem != null && (item == null || sharedItem.isGlobal))
				{
					item = sharedItem;
				}
			}
		}

		return item;
	}

	private static CacheItem getCachedItem(String key, CacheItem.CacheItemType type, HashMap<String, CacheItem> items)
	{
		CacheItem item = null;

		if (items != null && items.containsKey(key))
		{
			item = items.get(key);
			if (item.itemType != type)
			{
				item = null;
			}
		}

		return item;
	}

	static InputStream getCacheItemStream(CacheItem item) throws IOException
	{
		InputStream in = null;

		if (item != null)
		{
			// Local asset URLs are read through AssetManager; everything else is read from the
			// download directory as "<key>_<hash>".
			if (!AssetUtils.isRemote(item.url) && AssetUtils.isAssetUrl(item.url))
			{
				String src = AssetUtils.getAssetPath(item.url);
				AssetManager mgr = TheChurchApp.getInstance().getAssets();
				in = mgr.open(src);
			}
			else
			{
				String path = getDownloadPathForCacheItem(item);
				if (path == null)
				{
					throw new FileNotFoundException("Cache item is outside the cache directory: " + item.key);
				}
				in = new FileInputStream(path);
			}
		}

		return in;
	}

	public static String getFilePathForCacheItem(CacheItem item)
	{
		String path = null;

		if (item != null)
		{
			// Asset URLs are returned unchanged; other items get the download path, which may be
			// null.
			path = AssetUtils.isAssetUrl(item.url) ? item.url : getDownloadPathForCacheItem(item);
		}

		return path;
	}

	private static String getDownloadPathForCacheItem(CacheItem item)
	{
		String dir = Downloader.getDirectory(LocalCache.class);
		String path = String.format("%s/%s_%s", dir, item.key, item.hash);
		try
		{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The canonical path must lie strictly inside the directory. A key such as "../x"
			// resolves outside it and yields null, and so does a path equal to the directory
			// itself.
			if (!target.startsWith(base + File.separator))
			{
				return null;
			}
		}
		catch (IOException e)
		{
			return null;
		}

		return path;
	}

	public static String getFilePathForImageUrl(URL url)
	{
		// Only one leading slash is removed: "/img/a.png" becomes "img/a.png".
		return url.getPath().replaceFirst("^\\/", "");
	}

	public void setDelegate(SetupDelegate delegate)
	{
		setupDelegate = delegate;
	}

	public static String md5Hash(final byte[] bytes)
	{
		String hash = null;

		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			byte messageDigest[] = digest.digest();

			for (byte aMessageDigest : messageDigest)
			{
				// Each byte becomes two lowercase hex digits, so an MD5 gives 32 characters. Any
				// exception gives null.
				stringBuilder.append(String.format("%02x", aMessageDigest));
			}

			hash = stringBuilder.toString();
		}
		catch (Exception e)
		{

		}

		return hash;
	}

	@Override
	public boolean shouldBeginDownload(String url, String destination, Object key)
	{
		// Every download is allowed to start.
		return true;
	}

	@Override
	public void onProgressChanged(String url, Object key, long bytesDownloaded, long totalBytes, long bytesPerMillisecond)
	{

	}

	@Override
	public void onDownloadComplete(byte[] bytes, String url, String destination, Object key)
	{
		// A cache manifest was downloaded.
		if (StringUtils.hasText(destination) && destination.indexOf(FILENAME_MANIFEST) >= 0)
		{
			// Validate the manifest.
			try
			{
				// The saved file is read back and hashed, rather than the bytes passed to this
				// callback.
				InputStream ins = new FileInputStream(destination);
				bytes = new byte[ins.available()];
				ins.read(bytes, 0, ins.available());
				ins.close();
			}
			catch (Exception e)
			{

			}

			// The key is the lowercased hash that initializePendingManifest passed to
			// Downloader.download. On a mismatch, nothing is recorded and no items are fetched.
			String hash = (String) key;
			if (hash.equals(md5Hash(bytes)))
			{
				manifestPending = parseManifest(new String(bytes));

				SharedPreferences prefs = TheChurchApp.getPreferences();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(getPendingHashKey(), hash);
				editor.commit();

				downloadPendingManifestItems();
			}
		}

		// It's another file downloaded.
		else if (pendingDownloads > 0)
		{
			// At zero, the pending manifest is activated only if it still validates. Failed or
			// cancelled downloads do nothing, so they never lower the counter.
			pendingDownloads--;
			if (pendingDownloads == 0)
			{
				if (manifestPending != null && manifestPending.validate())
				{
					activatePendingManifest();
				}
			}
		}
	}

	@Override
	public void onDownloadFailed(String url, String reason, Object key)
	{

	}

	public void onDownloadCancelled(String url, String destination, Object key)
	{


	}
}
