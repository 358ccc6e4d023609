/*
 * Restores the download state by constant name; an unknown name makes valueOf throw, which aborts
 * deserialize so it returns null.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;

final class DownloadStateElementListener implements EndTextElementListener
{
    final AudioTrack track;

    DownloadStateElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        track.downloadState = AudioTrack.DownloadState.valueOf( URLDecoder.decode(body) );
    }
}
