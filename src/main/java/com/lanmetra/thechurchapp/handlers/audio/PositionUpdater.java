package com.lanmetra.thechurchapp.handlers.audio;

/**
 * The player's progress task: while playing it runs each second, keeps the current track's
 * position, sends it to the listeners, reports play tracking and saves the now-playing state
 * from time to time.
 */
final class PositionUpdater implements Runnable
{
    private static final int UPDATE_INTERVAL = 1000;
    private static final long TRACKING_INTERVAL = 10000;
    private static final long SAVE_INTERVAL = 30000;

    final AudioPlayer player;

    PositionUpdater( AudioPlayer player )
    {
        this.player = player;
    }

    @Override
    public void run()
    {
        // Every start of playback runs the task; dropping a pending run keeps one update a second.
        player.handler.removeCallbacks( this );

        if ( player.getState() == PlayerState.Started ) {
            long now = System.currentTimeMillis();
            AudioTrack track = player.getCurrentTrack();
            int position = player.getPosition();

            if ( track != null ) {
                // Stored on the track every tick, so the kept position is at most about one
                // interval old.
                track.lastPlayedPosition = position;

                // Checked every 1000 ms tick, but it fires only once 10000 ms have passed since
                // lastTrackingTime.
                if ( now - player.lastTrackingTime >= TRACKING_INTERVAL )
                    player.trackPlay( track );

                player.notifyListeners( new PositionUpdateCallback( this, track, position, player.getDuration() ) );
            }

            // savingState skips a save while one is still running. The 30000 ms gap means about
            // one save per 30 ticks.
            if ( !player.savingState && now - player.lastSaveTime >= SAVE_INTERVAL )
                player.saveNowPlaying();
        }

        // Seeking and scanning keep the task alive; a pause, stop or error ends it until the next
        // start.
        if ( player.isBusy() )
            player.handler.postDelayed( this, UPDATE_INTERVAL );
    }
}
