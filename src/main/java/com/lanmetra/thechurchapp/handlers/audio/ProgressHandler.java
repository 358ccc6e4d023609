package com.lanmetra.thechurchapp.handlers.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings a download's progress to the main thread and tells the library's listeners there.
 */
final class ProgressHandler extends Handler
{
	final AudioDownloadManager manager;

	ProgressHandler(AudioDownloadManager manager, Looper looper)
	{
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// msg.obj must hold the AudioTrack whose progress changed. Any other object fails the
		// cast.
		manager.notifyTrackChanged((AudioTrack) msg.obj);
	}
}
