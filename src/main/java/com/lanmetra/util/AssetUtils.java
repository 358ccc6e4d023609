package com.lanmetra.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Helpers for urls that may name an asset ("file:///android_asset/x", "android_asset/x" or the
 * relative path of an existing asset), a local file or a remote resource, and for the network state.
 */
public class AssetUtils
{
	private static final String ASSET_URL_PREFIX = "file:///android_asset/";
	private static final String ASSET_PATH_PREFIX = "android_asset/";

	public static boolean isRemote(String url)
	{
		if (url == null)
		{
			return false;
		}
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static boolean isAssetUrl(String url)
	{
		if (url == null || isRemote(url))
		{
			return false;
		}
		if (url.startsWith(ASSET_URL_PREFIX) || url.startsWith(ASSET_PATH_PREFIX))
		{
			return true;
		}
		// Other schemes and absolute file paths are not assets.
		if (url.contains(":") || url.startsWith("/"))
		{
			return false;
		}
		// A bare relative path counts as an asset only if an asset opens under it, so each call
		// reads the asset store.
		return assetExists(url);
	}

	public static String getAssetPath(String url)
	{
		// Either prefix is stripped; anything else comes back unchanged, and null throws.
		if (url.startsWith(ASSET_URL_PREFIX))
		{
			return url.substring(ASSET_URL_PREFIX.length());
		}
		if (url.startsWith(ASSET_PATH_PREFIX))
		{
			return url.substring(ASSET_PATH_PREFIX.length());
		}
		return url;
	}

	/**
	 * Whether the asset or local file exists.
	 */
	public static boolean fileExists(String path)
	{
		if (path == null)
		{
			return false;
		}
		if (isAssetUrl(path))
		{
			return assetExists(getAssetPath(path));
		}
		// Anything that is not an asset is checked as a filesystem path.
		return new File(path).exists();
	}

	/**
	 * Opens an asset as a descriptor for a media player; null for anything else (a file path or a
	 * remote url).
	 */
	public static AssetFileDescriptor openAssetFd(Context context, String path) throws IOException
	{
		// A relative path that names no asset gives null rather than an exception.
		return isAssetUrl(path) ? context.getAssets().openFd(getAssetPath(path)) : null;
	}

	/**
	 * The asset url as a file url ("file:///android_asset/path").
	 */
	public static Uri toFileUri(String url)
	{
		return Uri.parse(ASSET_URL_PREFIX + getAssetPath(url));
	}

	public static String urlToString(URL url, String defaultValue)
	{
		return (url != null) ? url.toString() : defaultValue;
	}

	public static boolean isNetworkAvailable()
	{
		NetworkInfo info = getActiveNetworkInfo();
		// A network that exists but is not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isOnWifi()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo()
	{
		ConnectivityManager manager = (ConnectivityManager) TheChurchApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the service the device counts as offline.
		return (manager != null) ? manager.getActiveNetworkInfo() : null;
	}

	private static boolean assetExists(String path)
	{
		try
		{
			InputStream in = TheChurchApp.getInstance().getAssets().open(path);
			in.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
