package com.lanmetra.thechurchapp.handlers.video;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Scheduled by startAnalytics every 5 minutes while the video plays; records the play position.
 */
class AnalyticsTimerTask extends TimerTask {

    final VideoHandler videoHandler;
    /**
     * Bound to the main looper, so a post from the timer thread runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AnalyticsTimerTask( VideoHandler videoHandler) {
        this.videoHandler = videoHandler;
    }

    /**
     * Fires on the timer's thread and runs again on the main thread, where the player and the
     * uploads are used.
     */
    @Override
    public void run () {
        if ( Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post( this);
        } else if ( videoHandler.playTrackingData != null) {
            videoHandler.playTrackingData.trackPlayPosition( videoHandler.getCurrentPosition());
        }
    }

}
