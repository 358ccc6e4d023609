package com.lanmetra.thechurchapp.handlers.audio;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the player while a call rings or is in progress and resumes it once the call ends, if it
 * was playing.
 */
final class PhoneCallStateListener extends PhoneStateListener
{
	final AudioPlayer player;

	PhoneCallStateListener(AudioPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber)
	{
		// Idle means the call ended. Playback resumes only when wasPlaying is set, so a player the
		// user had paused stays paused.
		if (state == TelephonyManager.CALL_STATE_IDLE)
		{
			if (player.wasPlaying)
			{
				player.wasPlaying = false;
				player.togglePlayPause();
			}
		}
		else if (player.isBusy())
		{
			player.wasPlaying = true;
			AudioPlayer.pausePlayer();
		}
	}
}
