package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Tells each player listener that the buffered percent changed; listeners read it from the player.
 */
class BufferedPercentNotifier extends AudioPlayer.ListenerNotifier
{
    final AudioPlayer player;

    BufferedPercentNotifier( AudioPlayer o, AudioPlayer p )
    {
        o.super();
        player = p;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        listener.onPlayerUpdated( player );
    }
}
