/*
 * Sets the track's duration from the element's URL-decoded text; text that is not a number throws
 * NumberFormatException out of end.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;

final class DurationElementListener implements EndTextElementListener
{
    final AudioTrack track;

    DurationElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        track.duration = Double.parseDouble(URLDecoder.decode(body));
    }
}
