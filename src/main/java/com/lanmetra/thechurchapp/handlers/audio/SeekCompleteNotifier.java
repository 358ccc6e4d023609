package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Carries the position reached by a seek or scan step to each player listener.
 */
class SeekCompleteNotifier extends AudioPlayer.ListenerNotifier
{
    final AudioPlayer player;

    SeekCompleteNotifier( AudioPlayer player )
    {
        player.super();
        this.player = player;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        // Position and duration are read when each listener is notified, not when the notifier is
        // made.
        listener.onTrackProgress( player.getCurrentTrack(), player.getPosition(), player.getDuration() );
    }
}
