/*
 * Sends play/pause button taps to the controller, which pauses or starts playback from the host's
 * current state.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.view.View;

class PlayPauseListener implements View.OnClickListener {

    final VideoController controller;

    PlayPauseListener( VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick ( View v) {
        controller.togglePlayback();
    }

}
