package com.lanmetra.util;

import com.lanmetra.util.cache.LocalCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The settings of one app key, loaded from its setup, with the key's local cache. One instance per
 * key; the current one belongs to the app being shown, the shared one to the build's own key.
 */
public class AppPreferences
{
	private static final String BUILD_APP_KEY = "APP_KEY_PLACEHOLDER";

	private static final HashMap<String, AppPreferences> instances = new HashMap<String, AppPreferences>();
	private static AppPreferences current = null;

	private final String appKey;
	private final HashMap<String, String> settings = new HashMap<String, String>();
	private LocalCache localCache = null;
	private boolean loaded = false;
	private boolean activationPending = false;

	private AppPreferences(String appKey)
	{
		this.appKey = appKey;
	}

	/**
	 * The preferences of an app key; null stands for the build's own key.
	 */
	public static synchronized AppPreferences forAppKey(String appKey)
	{
		// Null and the build key map to one and the same instance.
		String key = (appKey != null) ? appKey : BUILD_APP_KEY;
		AppPreferences prefs = instances.get(key);
		if (prefs == null)
		{
			prefs = new AppPreferences(key);
			// Instances are kept for the process; the same key always returns the same object.
			instances.put(key, prefs);
		}
		return prefs;
	}

	public static AppPreferences getCurrent()
	{
		return current;
	}

	public static void setCurrent(AppPreferences prefs)
	{
		// setCurrent(null) makes getInstance fall back to the shared instance.
		current = prefs;
	}

	/**
	 * The current preferences, or the build's own before any setup.
	 */
	public static AppPreferences getInstance()
	{
		return (current != null) ? current : getSharedInstance();
	}

	public static AppPreferences getSharedInstance()
	{
		return forAppKey(BUILD_APP_KEY);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Takes the settings from the setup JSON; a local cache it names becomes the pending one.
	 */
	public void loadSetup(String json) throws JSONException
	{
		JSONObject setup = new JSONObject(json);

		// Values are collected first, so a JSONException on any key leaves the old settings
		// untouched.
		HashMap<String, String> values = new HashMap<String, String>();
		for (Iterator<String> keys = setup.keys(); keys.hasNext();)
		{
			String key = keys.next();
			values.put(key, setup.getString(key));
		}

		settings.clear();
		settings.putAll(values);
		loaded = true;

		String cacheUrl = settings.get("localcache_url");
		String cacheHash = settings.get("localcache_hash");
		// Both url and hash must have text before a cache is marked pending.
		if (StringUtils.hasText(cacheUrl) && StringUtils.hasText(cacheHash))
		{
			setActivationPending(true);
			getLocalCache().initializePendingManifest(cacheUrl, cacheHash);
		}
	}

	public HashMap<String, String> getSettings()
	{
		return settings;
	}

	public synchronized LocalCache getLocalCache()
	{
		// Synchronized so concurrent first calls create one cache only.
		if (localCache == null) localCache = new LocalCache(appKey);
		return localCache;
	}

	public String getSiteId()
	{
		return settings.get("site_id");
	}

	public String getAppKey()
	{
		return appKey;
	}

	/**
	 * An app started from this one keeps its own cache, under the build's shared one.
	 */
	public boolean isLocalCacheInUse()
	{
		// Every key except the build's own counts as having its cache in use.
		return !BUILD_APP_KEY.equals(appKey);
	}

	public boolean isActivationPending()
	{
		return activationPending;
	}

	public void setActivationPending(boolean activationPending)
	{
		this.activationPending = activationPending;
	}
}
