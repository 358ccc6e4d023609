package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import com.lanmetra.util.StringUtils;

import java.net.URLDecoder;

/**
 * Reads a track's audio URL from its URL-encoded element text.
 */
final class AudioUrlElementListener implements EndTextElementListener
{
    final AudioTrack track;

    AudioUrlElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        // Like the album art URL, a malformed or empty URL leaves the track without one.
        try
        {
            // If decoding or toUrl throws, setAudioUrl is skipped.
            track.setAudioUrl(StringUtils.toUrl("AudioTrack", URLDecoder.decode(body)));
        }
        catch (Exception e)
        {
        } // noop
    }
}
