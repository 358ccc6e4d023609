package com.lanmetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Toast;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;

import java.util.Date;
import java.util.UUID;

/**
 * App-wide helpers: resources, messages to the user, the user's ids and a few device facts.
 */
public class AppContext
{
	private static final String KEY_UID = "uid", KEY_SUIID = "suiid";

	private static Drawable nowPlayingArt = null;

	public static float getDecimal(int resId)
	{
		TypedValue value = new TypedValue();
		TheChurchApp.getAppContext().getResources().getValue(resId, value, true);
		// The resource must hold a float; true follows references down to that value.
		return value.getFloat();
	}

	public static void showMessage(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showAlert(Context context, String title, String message)
	{
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	public static void sendEmail(Activity activity, String text, String subject)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type limits the chooser to email apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// startActivity throws ActivityNotFoundException when no app takes the intent.
		activity.startActivity(intent);
	}

	/**
	 * The signed-in user's id; null when nobody has signed in.
	 */
	public static String getUid()
	{
		return TheChurchApp.getPreferences().getString(KEY_UID, null);
	}

	/**
	 * The id of this installation, made once and kept in the preferences.
	 */
	public static String getSuiid()
	{
		SharedPreferences prefs = TheChurchApp.getPreferences();
		String suiid = prefs.getString(KEY_SUIID, null);
		// Made on first use and stored, so later calls return the same id until the preferences
		// are cleared.
		if (suiid == null)
		{
			suiid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString(KEY_SUIID, suiid).commit();
		}
		return suiid;
	}

	public static Date getCurrentDate()
	{
		return new Date();
	}

	/**
	 * Push messaging needs API 8 (Froyo) or later.
	 */
	public static boolean isPushSupported(Context context)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static int getNotificationIconId()
	{
		return R.drawable.icon;
	}

	/**
	 * The artwork of the playing track, for the now-playing button; null when there is none.
	 */
	public static void setNowPlayingArt(Drawable art)
	{
		nowPlayingArt = art;
	}

	public static String getPackageName()
	{
		return TheChurchApp.getAppContext().getPackageName();
	}

	public static void onNoVideoUrl(Context context)
	{
		showMessage(context, context.getString(R.string.error_no_video_url));
	}
}
