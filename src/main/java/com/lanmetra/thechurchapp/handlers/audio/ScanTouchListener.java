package com.lanmetra.thechurchapp.handlers.audio;

import android.content.Context;
import android.view.View;

import com.lanmetra.util.touch.LongPressTouchListener;

/**
 * The previous and next buttons: a click changes track, holding scans backward or forward until
 * the button is let go.
 */
final class ScanTouchListener extends LongPressTouchListener
{
	final boolean reverse;
	private boolean scanning = false;

	ScanTouchListener(Context context, boolean reverse)
	{
		super(context);
		this.reverse = reverse;
	}

	@Override
	public void onPress(View view)
	{
		// noop
	}

	@Override
	public void onRelease(View view)
	{
		// Only a scan is ended; a click releases without one.
		if (scanning)
		{
			scanning = false;
			AudioPlayer.getInstance().onScanEnd();
		}
	}

	@Override
	public void onLongPress(View view)
	{
		// Set before the scan starts, so the release that follows ends the scan.
		scanning = true;
		AudioPlayer.getInstance().scanPlayback(reverse);
	}

	@Override
	public void onClick(View view)
	{
		// reverse picks the direction for both the click and the held scan.
		if (reverse)
			AudioPlayer.getInstance().playPrevious();
		else
			AudioPlayer.getInstance().playNext();
	}
}
