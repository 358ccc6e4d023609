package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import com.lanmetra.util.StringUtils;

import java.net.URLDecoder;

/**
 * Sets a track's albumArtFilePath from the URL-encoded text of its element. The one-argument
 * decode uses the platform's default charset.
 */
final class AlbumArtFilePathElementListener implements EndTextElementListener
{
    final AudioTrack track;

    AlbumArtFilePathElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        // serialize writes a missing path as an empty element; it is read back as null so the album
        // art URL is used again.
        String path = URLDecoder.decode(body);
        track.albumArtFilePath = StringUtils.isNotEmpty(path) ? path : null;
    }
}
