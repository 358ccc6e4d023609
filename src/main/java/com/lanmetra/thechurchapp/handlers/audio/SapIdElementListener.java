/*
 * URL-decodes the sapId element during deserialization; an empty element yields an empty string
 * rather than null.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;

final class SapIdElementListener implements EndTextElementListener
{
    final AudioTrack track;

    SapIdElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        track.sapId = URLDecoder.decode(body);
    }
}
