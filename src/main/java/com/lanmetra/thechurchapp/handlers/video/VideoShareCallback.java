/*
 * When the share menu is ready, cancels any pending hide on the shared handler's controller so the
 * controls stay up.
 */
package com.lanmetra.thechurchapp.handlers.video;

import com.lanmetra.widgets.TCAShareActionProvider;

final class VideoShareCallback implements TCAShareActionProvider.OnPreparedListener {

    @Override
    public void onShareReady () {
        VideoHandler videoHandler = VideoHandler.getInstance();
        if ( videoHandler != null && videoHandler.videoController != null ) {
            videoHandler.videoController.cancelHide();
        }
    }

}
