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

	ProgressHandler(AudioDownloadManager m, Looper looper)
	{
		super(looper);
		manager = m;
	}

	@Override
	public void handleMessage(Message msg)
	{
		manager.notifyTrackDownloaded((AudioTrack) msg.obj);
	}
}
