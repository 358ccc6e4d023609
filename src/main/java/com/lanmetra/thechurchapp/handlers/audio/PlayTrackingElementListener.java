/*
 * Parses the playTrackingData element body as JSON without URL decoding, matching serialize, which
 * writes that JSON raw.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import com.lanmetra.thechurchapp.api.PlayTrackingData;

final class PlayTrackingElementListener implements EndTextElementListener
{
    final AudioTrack track;

    PlayTrackingElementListener(AudioTrack track)
    {
        this.track = track;
    }

    @Override
    public void end(String body)
    {
        track.playTrackingData = PlayTrackingData.fromJson(body);
    }
}
