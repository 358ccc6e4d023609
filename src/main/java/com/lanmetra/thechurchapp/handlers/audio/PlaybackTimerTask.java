package com.lanmetra.thechurchapp.handlers.audio;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * The service's timer task: keeps the notification's play button in step with the player. The
 * timer thread hands each run to the main thread, where the player lives.
 */
final class PlaybackTimerTask extends TimerTask
{
	final AudioPlayerService service;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	PlaybackTimerTask(AudioPlayerService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		// Runs on the timer thread post this same task to the main looper. That second run passes
		// this check and does the work.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			mainHandler.post(this);
			return;
		}

		boolean playing = AudioPlayer.getInstance().isBusy();
		service.onPlayIconChanged(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}
}
