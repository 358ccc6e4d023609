package com.lanmetra.thechurchapp.handlers.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * Navigation handler of the now-playing screen for the audio loaded in the AudioPlayer; with
 * navigateToDownloads the screen also lists the downloaded tracks.
 */
public class AudioHandler extends NavigationHandler
{
	public boolean navigateToDownloads = false;

	/**
	 * Not written to the parcel, so a rebuilt handler creates its own fragment.
	 */
	protected BaseFragment fragment = null;

	public AudioHandler()
	{
		super();

		type = HandlerType.PlayAudio;
	}

	/**
	 * The player holds the audio, so the handler needs nothing but its type.
	 */
	public static AudioHandler createHandlerForLoadedAudio()
	{
		return new AudioHandler();
	}

	@Override
	public BaseFragment getFragment()
	{
		if (fragment == null)
		{
			fragment = new NowPlayingFragment(this);
		}

		return fragment;
	}

	@Override
	public Intent getIntent(Context context)
	{
		Intent intent = super.getIntent(context);
		// Keeps the extras from super but targets NowPlayingActivity.
		intent.setClass(context, NowPlayingActivity.class);

		return intent;
	}

	@Override
	public boolean loadData()
	{
		// The player already holds the audio, so there is nothing to load.
		return true;
	}

	@Override
	public void readFromParcel(Parcel source)
	{
		super.readFromParcel(source);

		// Read after super's fields, in the order writeToParcel writes them. Changing one side
		// requires changing the other.
		navigateToDownloads = source.readByte() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		// 1 for true, 0 for false.
		dest.writeByte((byte) (navigateToDownloads ? 1 : 0));
	}
}
