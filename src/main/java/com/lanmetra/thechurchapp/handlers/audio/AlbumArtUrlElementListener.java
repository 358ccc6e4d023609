/*
 * Runs when the albumArtUrl element ends during AudioTrack.deserialize, URL-decoding the text and
 * setting it as the track's album art URL.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import com.lanmetra.util.StringUtils;

import java.net.URLDecoder;

final class AlbumArtUrlElementListener implements EndTextElementListener
{
    final AudioTrack track;

    AlbumArtUrlElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        // If decoding or conversion fails, albumArtUrl is left unchanged and parsing continues.
        try
        {
            String decoded = URLDecoder.decode(body);

            track.albumArtUrl = StringUtils.toUrl("AudioTrack", decoded);
        }
        catch (Exception e)
        {
        } // noop
    }
}
