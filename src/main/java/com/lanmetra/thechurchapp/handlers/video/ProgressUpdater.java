/*
 * Loops on a background thread while playback is active, posting a tick to the controller's
 * handler every 500 ms so the views are updated on the handler's thread.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.util.Log;

class ProgressUpdater implements Runnable {

    final VideoController controller;

    ProgressUpdater( VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run () {
        while ( controller.isActivelyPlaying()) {
            controller.handler.post( new ProgressTick( this));
            try {
                Thread.sleep( 500);
            } catch ( InterruptedException e ) {
                // An interrupt doesn't end the loop; only playback stopping does.
                Log.d( VideoController.TAG, "progress updater interrupted");
            }
        }
    }

}
