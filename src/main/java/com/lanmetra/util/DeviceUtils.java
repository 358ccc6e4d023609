package com.lanmetra.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils
{
	public static DisplayMetrics getDisplayMetrics()
	{
		return TheChurchApp.getAppContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth()
	{
		return getDisplayMetrics().widthPixels;
	}

	/**
	 * Large and extra large screens count as tablets.
	 */
	public static boolean isTablet()
	{
		// The mask keeps only the size bits; the other screenLayout flags would upset the
		// comparison.
		int size = TheChurchApp.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * A device without a menu key and without a back key shows an on-screen navigation bar.
	 */
	public static boolean hasNavigationBar()
	{
		boolean hasMenuKey = ViewConfiguration.get(TheChurchApp.getAppContext()).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// Both keys must be absent; either one means no navigation bar is assumed.
		return !hasMenuKey && !hasBackKey;
	}

	/**
	 * The height the status bar takes from the window the view is in.
	 */
	public static int getStatusBarHeight(View view)
	{
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The frame's top equals the status bar height only while the status bar shows; otherwise
		// it is 0.
		return frame.top;
	}

	public static boolean isLowEndDevice(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// isLowRamDevice exists from API 19 on.
		return activityManager.isLowRamDevice();
	}

	/**
	 * Fullscreen video hides the navigation bar, which needs API 14 (Ice Cream Sandwich).
	 */
	public static boolean isFullscreenSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
