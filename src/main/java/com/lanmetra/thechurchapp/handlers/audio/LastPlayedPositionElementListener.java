/*
 * Sets the track's last played position from the URL-decoded text, parsed as an int; a non-integer
 * such as 12.5 throws NumberFormatException.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;

final class LastPlayedPositionElementListener implements EndTextElementListener
{
    final AudioTrack track;

    LastPlayedPositionElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        track.lastPlayedPosition = Integer.parseInt(URLDecoder.decode(body));
    }
}
