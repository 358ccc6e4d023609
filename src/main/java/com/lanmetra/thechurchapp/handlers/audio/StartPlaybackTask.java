package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Retries starting playback once the player service had time to bind.
 */
final class StartPlaybackTask implements Runnable
{
    final AudioPlayer player;

    StartPlaybackTask( AudioPlayer player )
    {
        this.player = player;
    }

    @Override
    public void run()
    {
        // startPlayback is called again in full. The task keeps no state between tries.
        player.startPlayback();
    }
}
