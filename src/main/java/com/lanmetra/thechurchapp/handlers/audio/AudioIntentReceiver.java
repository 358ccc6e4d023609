package com.lanmetra.thechurchapp.handlers.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives media-button intents, from headsets and from the player notification's buttons, and
 * acts on the player.
 */
public class AudioIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Intents with any other action are ignored.
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;

		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		// A key press arrives as a down and an up event; only the down acts.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
			return;

		AudioPlayer player = AudioPlayer.getInstance();

		switch (event.getKeyCode())
		{
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// Pauses when busy. Otherwise togglePlayPause starts playback.
				if (player.isBusy())
					AudioPlayer.pausePlayer();
				else
					player.togglePlayPause();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				player.togglePlayPause();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				AudioPlayer.pausePlayer();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				player.playNext();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				player.playPrevious();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				player.stopPlayback();
				// Stop also removes the notification, which pause leaves in place.
				player.hideNotification();
				break;
			default:
				break;
		}
	}
}
