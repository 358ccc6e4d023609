/*
 * Handles taps on the fullscreen button by flipping the host's current fullscreen state.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.view.View;

class FullscreenListener implements View.OnClickListener {

    final VideoController controller;

    FullscreenListener( VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick ( View v) {
        // Does nothing until a host exists and attach has set a surface.
        if ( controller.host != null && controller.surfaceView != null) {
            controller.host.setFullscreen(!controller.host.isFullscreen());
        }
    }

}
