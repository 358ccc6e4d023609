/*
 * Stores the URL-decoded text of a track's downloaded-file element as the track's local path;
 * empty text becomes null rather than an empty path.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import com.lanmetra.util.StringUtils;

import java.net.URLDecoder;

final class DownloadedFilePathElementListener implements EndTextElementListener
{
    final AudioTrack track;

    DownloadedFilePathElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        // An empty element means no local file.
        String path = URLDecoder.decode(body);
        track.downloadedFilePath = StringUtils.isNotEmpty(path) ? path : null;
    }
}
