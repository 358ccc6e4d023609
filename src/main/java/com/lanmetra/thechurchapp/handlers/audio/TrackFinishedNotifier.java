package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Tells each player listener that a track was finished with (its download was removed).
 */
class TrackFinishedNotifier extends AudioPlayer.ListenerNotifier
{
    final AudioTrack track;
    final AudioPlayer player;

    TrackFinishedNotifier( AudioPlayer o, AudioTrack t, AudioPlayer p )
    {
        o.super();
        track = t;
        player = p;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        listener.onTrackChanged( track, player );
    }
}
