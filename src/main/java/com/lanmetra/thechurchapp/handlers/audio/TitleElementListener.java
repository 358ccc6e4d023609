/*
 * When an XML element's text ends, it URL-decodes that text into a track's title.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;

final class TitleElementListener implements EndTextElementListener
{
    final AudioTrack track;

    TitleElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        // The one-argument decode uses the platform default charset and turns "+" into a space.
        track.title = URLDecoder.decode(body);
    }
}
