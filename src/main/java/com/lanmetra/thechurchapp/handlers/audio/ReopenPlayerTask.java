package com.lanmetra.thechurchapp.handlers.audio;

import android.content.Context;

/**
 * Opens the now-playing screen again for the context the player was opened from.
 */
final class ReopenPlayerTask implements Runnable
{
    final AudioPlayer player;
    final Context context;

    ReopenPlayerTask( AudioPlayer p, Context c )
    {
        player = p;
        context = c;
    }

    @Override
    public void run()
    {
        player.openPlayer( context );
    }
}
