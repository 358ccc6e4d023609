package com.lanmetra.thechurchapp.handlers.video;

import android.view.View;

class TryAgainClickListener implements View.OnClickListener {

    final VideoHandler videoHandler;

    TryAgainClickListener( VideoHandler videoHandler) {
        this.videoHandler = videoHandler;
    }

    /**
     * Clears the error and loads the video again from the start.
     */
    @Override
    public void onClick ( View v) {
        // Only the error is cleared here; any reload follows from showVideoError.
        videoHandler.showVideoError( false);
    }

}
