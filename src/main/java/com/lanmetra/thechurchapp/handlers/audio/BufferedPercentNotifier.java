package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Tells each player listener that the buffered percent changed; listeners read it from the player.
 */
class BufferedPercentNotifier extends AudioPlayer.ListenerNotifier
{
    final AudioPlayer player;

    BufferedPercentNotifier( AudioPlayer player )
    {
        // player.super() binds the inner ListenerNotifier to this player instance.
        player.super();
        this.player = player;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        listener.onPlayerUpdated( player );
    }
}
