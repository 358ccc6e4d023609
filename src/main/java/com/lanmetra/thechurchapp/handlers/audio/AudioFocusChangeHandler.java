package com.lanmetra.thechurchapp.handlers.audio;

import android.media.AudioManager;

/**
 * Pauses the player while another app holds audio focus and resumes it when focus comes back, if
 * it was playing.
 */
final class AudioFocusChangeHandler implements AudioManager.OnAudioFocusChangeListener
{
	final AudioPlayer player;

	AudioFocusChangeHandler(AudioPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		switch (focusChange)
		{
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// Ducking is treated as a full loss: the player pauses rather than lowering its
			// volume.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (player.isBusy())
				{
					// Set only when the player was busy, so a later gain never starts a player the
					// user had paused.
					player.wasPlaying = true;
					AudioPlayer.pausePlayer();
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				if (player.wasPlaying)
				{
					player.wasPlaying = false;
					player.togglePlayPause();
				}
				break;
			// Other changes, such as a transient gain, neither pause nor resume.
			default:
				break;
		}
	}
}
