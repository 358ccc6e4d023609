package com.lanmetra.thechurchapp.handlers.video;

class HideControlsRunnable implements Runnable {

    final VideoController controller;

    HideControlsRunnable( VideoController controller) {
        this.controller = controller;
    }

    /**
     * Runs one second after the controls hide, from postHide.
     */
    @Override
    public void run () {
        if ( controller.host != null) {
            controller.host.showSystemUI( false);
        }
    }

}
