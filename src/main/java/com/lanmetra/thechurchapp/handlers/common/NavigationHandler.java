package com.lanmetra.thechurchapp.handlers.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.InstanceCreator;
import com.lanmetra.facebook.FacebookHandler;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.handlers.appDetail.AppDetailHandler;
import com.lanmetra.thechurchapp.handlers.audio.AudioHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailHandler;
import com.lanmetra.thechurchapp.handlers.sharing.TwitterHandler;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;

import java.lang.reflect.Type;
import java.net.URL;

/**
 * A handler that has a screen of its own: it opens it with navigate, travelling to the screen's
 * activity as the Parcelable extra keyHandlerParcel.
 */
public abstract class NavigationHandler extends Handler implements Parcelable
{
	public static final String KEY_HANDLER_PARCEL = "keyHandlerParcel";

	/**
	 * Rebuilds the concrete class named first in the parcel, then lets it read its fields.
	 */
	public static final Parcelable.Creator<NavigationHandler> CREATOR = new Parcelable.Creator<NavigationHandler>()
	{
		@Override
		public NavigationHandler createFromParcel(Parcel in)
		{
			// The class name comes first, as writeToParcel writes it.
			String className = in.readString();
			NavigationHandler handler;
			try
			{
				// The class needs an accessible no-argument constructor.
				handler = Class.forName(className, true, NavigationHandler.class.getClassLoader()).asSubclass(NavigationHandler.class).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				// Any reflection failure becomes BadParcelableException, the platform's error for
				// a parcel it cannot read.
				throw new BadParcelableException(e);
			}
			handler.readFromParcel(in);
			return handler;
		}

		@Override
		public NavigationHandler[] newArray(int size)
		{
			return new NavigationHandler[size];
		}
	};

	public abstract BaseFragment getFragment();

	/**
	 * Loads what the screen shows and fills the screen with it (getFragment().initializeContent());
	 * the hosting activity calls it once the fragment's view exists. False when loading failed.
	 */
	public abstract boolean loadData();

	public Intent getIntent(Context context)
	{
		Intent intent = new Intent(context, FragmentHostActivity.class);
		// Sent as a Parcelable, so the activity gets a rebuilt handler, not this object.
		intent.putExtra(KEY_HANDLER_PARCEL, this);
		return intent;
	}

	public void navigate(Context context)
	{
		Intent intent = getIntent(context);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	//region Parcelable
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the class name, then the @Expose fields as JSON; subclasses write their other fields
	 * after calling this.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(getClass().getName());
		// The plain builder writes only @Expose fields. Its string must be read back by
		// readFromParcel.
		dest.writeString(createPlainGsonBuilder().create().toJson(this));
	}

	/**
	 * Reads what writeToParcel wrote after the class name, which CREATOR has already read.
	 */
	public void readFromParcel(Parcel in)
	{
		// The InstanceCreator hands Gson this object, so fromJson fills it in place. The returned
		// value is not needed.
		final NavigationHandler target = this;
		createPlainGsonBuilder().registerTypeAdapter(getClass(), new InstanceCreator<NavigationHandler>()
		{
			@Override
			public NavigationHandler createInstance(Type type)
			{
				return target;
			}
		}).create().fromJson(in.readString(), getClass());
	}
	//endregion

	//region Creation by type name
	/**
	 * Makes the handler for a type name (case-insensitive) with url as its feed; null for a type
	 * without a handler class.
	 */
	public static NavigationHandler CreateHandler(String type, Uri url)
	{
		NavigationHandler handler = null;
		if (type == null) return null;

		// Trimmed and lowercased, so " Video " matches "video".
		switch (type.trim().toLowerCase())
		{
			case "mediadetail": handler = new MediaDetailHandler(); break;
			case "appdetail": handler = new AppDetailHandler(); break;
			case "video": handler = new VideoHandler(); break;
			case "audio": handler = new AudioHandler(); break;
			case "internalbrowser": handler = new InternalBrowserHandler(); break;
			case "twitter": handler = new TwitterHandler(); break;
			case "facebook": handler = new FacebookHandler(); break;
			default: return null;
		}

		// feedUri is null when url was null. The handler is still returned.
		handler.feedUri = url;
		return handler;
	}

	public static NavigationHandler CreateHandler(String type, String url)
	{
		// Surrounding spaces are trimmed before parsing.
		return CreateHandler(type, (url != null) ? Uri.parse(url.trim()) : null);
	}

	public static NavigationHandler CreateHandler(String type, URL url)
	{
		return CreateHandler(type, (url != null) ? url.toString() : null);
	}

	/**
	 * Opens the screen of the handler for type and url; nothing happens for a type without one.
	 */
	public static void navigate(String type, URL url, Activity activity)
	{
		NavigationHandler handler = CreateHandler(type, url);
		// An unknown type opens nothing and gives no sign of it.
		if (handler != null) handler.navigate(activity);
	}
	//endregion
}
