/*
 * Runs one progress refresh on the handler's thread, posted there by the progress updater every
 * half second.
 */
package com.lanmetra.thechurchapp.handlers.video;

class ProgressTick implements Runnable {

    final ProgressUpdater progressUpdater;

    ProgressTick( ProgressUpdater progressUpdater) {
        this.progressUpdater = progressUpdater;
    }

    @Override
    public void run () {
        progressUpdater.controller.updateProgress();
    }

}
