package com.lanmetra.thechurchapp.handlers.audio;

import android.content.Context;

/**
 * Opens the now-playing screen again for the context the player was opened from.
 */
final class ReopenPlayerTask implements Runnable
{
    final AudioPlayer player;
    final Context context;

    ReopenPlayerTask( AudioPlayer player, Context context )
    {
        this.player = player;
        this.context = context;
    }

    @Override
    public void run()
    {
        // Uses the context captured when the task was made, not one current when it runs.
        player.openPlayer( context );
    }
}
