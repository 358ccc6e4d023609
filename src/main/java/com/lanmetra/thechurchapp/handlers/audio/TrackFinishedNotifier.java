package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Tells each player listener that a track was finished with (its download was removed).
 */
class TrackFinishedNotifier extends AudioPlayer.ListenerNotifier
{
    final AudioTrack track;
    final AudioPlayer player;

    TrackFinishedNotifier( AudioPlayer player, AudioTrack track )
    {
        player.super();
        this.track = track;
        this.player = player;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        // Reported through onTrackChanged, with the player passed as the second argument.
        listener.onTrackChanged( track, player );
    }
}
