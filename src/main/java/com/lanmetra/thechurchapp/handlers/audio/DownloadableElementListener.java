/*
 * Sets the track's downloadable flag from the element's URL-decoded text; any text other than
 * true, in any case, gives false.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;

final class DownloadableElementListener implements EndTextElementListener
{
    final AudioTrack track;

    DownloadableElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        track.downloadable = Boolean.parseBoolean(URLDecoder.decode(body));
    }
}
