/*
 * Turns seek bar drags into a pending position in milliseconds and performs the seek only when the
 * touch ends, while the controller's seeking flag keeps progress updates from moving the bar under
 * the finger.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VideoController controller;
    private long seekPosition;

    SeekBarListener( VideoController controller) {
        this.controller = controller;
        seekPosition = 0;
    }

    @Override
    public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
        if ( controller.host != null && fromUser ) {
            // Progress runs 0 to 1000, so with a 90000 ms duration, progress 250 gives 22500 ms;
            // the long product avoids int overflow.
            seekPosition = ((long) controller.host.getDuration() * progress) / 1000L;
            if ( controller.currentTimeView != null ) {
                controller.currentTimeView.setText( controller.formatTime((int) seekPosition));
            }
        }
    }

    @Override
    public void onStartTrackingTouch ( SeekBar seekBar ) {
        controller.host.setVideoFinished(false);
        // A touch without a drag seeks to where playback already is.
        seekPosition = controller.host.getCurrentPosition();
        controller.showControls();
        controller.refreshUi();
        // Set after refreshUi so that refresh still updates the bar once before updates stop
        // writing to it.
        controller.seeking = true;
    }

    @Override
    public void onStopTrackingTouch ( SeekBar seekBar ) {
        // Seeks to the last position dragged to; without a drag, to where the touch began.
        controller.host.seekTo((int) seekPosition);
        controller.seeking = false;
        controller.refreshUi();
        controller.scheduleHide();
    }

}
