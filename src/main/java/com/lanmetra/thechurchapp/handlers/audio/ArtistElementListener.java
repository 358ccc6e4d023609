/*
 * URL-decodes the artist element text during deserialization and stores it in the track's artist
 * field, reversing the encoding done by serialize.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;

final class ArtistElementListener implements EndTextElementListener
{
    final AudioTrack track;

    ArtistElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        track.artist = URLDecoder.decode(body);
    }
}
