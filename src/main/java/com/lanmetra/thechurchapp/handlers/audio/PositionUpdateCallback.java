package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Carries one progress event to each player listener.
 */
class PositionUpdateCallback extends AudioPlayer.ListenerNotifier
{
    final PositionUpdater owner;
    final AudioTrack track;
    final int position;
    final int duration;

    PositionUpdateCallback( PositionUpdater o, AudioTrack t, int p, int d )
    {
        // Qualified superclass constructor call for the inner ListenerNotifier of this owner's
        // player.
        o.player.super();
        owner = o;
        track = t;
        position = p;
        duration = d;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        listener.onTrackProgress( track, position, duration );
    }
}
