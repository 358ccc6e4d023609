/*
 * Opens the media detail screen, fullscreen in portrait or on tablets.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.content.res.Configuration;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.util.DeviceUtils;

public class MediaDetailActivity extends FullscreenFragmentActivity
{

	@Override
	protected boolean isFullscreenEnabled()
	{
		// A phone in landscape gets false, so it is not shown fullscreen.
		return( ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) || DeviceUtils.isTablet() );
	}
}
