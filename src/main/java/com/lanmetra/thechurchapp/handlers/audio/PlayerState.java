/*
 * Playback states passed to player listeners through onStateChanged.
 */
package com.lanmetra.thechurchapp.handlers.audio;

public enum PlayerState
{
	End,
	Error,
	Idle,
	Initialized,
	Paused, 
    PlaybackCompleted,
	Prepared,
	Preparing,
	Started,
	Stopped,
    Seeking
}
