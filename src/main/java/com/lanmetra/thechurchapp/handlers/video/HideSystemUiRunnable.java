package com.lanmetra.thechurchapp.handlers.video;

class HideSystemUiRunnable implements Runnable {

    final VideoController controller;

    HideSystemUiRunnable( VideoController controller) {
        this.controller = controller;
    }

    /**
     * Hides the system UI; postHide posts it one second ahead.
     */
    @Override
    public void run () {
        // A post that runs after the host is gone does nothing.
        if ( controller.host != null) {
            controller.host.showSystemUI( false);
        }
    }

}
