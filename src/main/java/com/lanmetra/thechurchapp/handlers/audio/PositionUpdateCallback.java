/*
 * Holds one position sample; when the player notifies a listener with it, onTrackProgress receives
 * the captured track, position and duration.
 */
package com.lanmetra.thechurchapp.handlers.audio;

class PositionUpdateCallback extends AudioPlayer.ListenerNotifier
{
    final PositionUpdater owner;
    final AudioTrack track;
    final int position;
    final int duration;

    PositionUpdateCallback( PositionUpdater owner, AudioTrack track, int position, int duration )
    {
        // ListenerNotifier is an inner class of AudioPlayer, so its enclosing player must be
        // supplied through owner.player.
        owner.player.super();
        this.owner = owner;
        this.track = track;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        listener.onTrackProgress( track, position, duration );
    }
}
