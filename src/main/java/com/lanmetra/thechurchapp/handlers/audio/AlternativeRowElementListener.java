/*
 * Appends each alternativeRow element's URL-decoded text to the shared list, in document order;
 * deserialize assigns that list to the track after parsing.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.EndTextElementListener;

import java.net.URLDecoder;
import java.util.ArrayList;

final class AlternativeRowElementListener implements EndTextElementListener
{
    final ArrayList<String> alternativeRows;

    AlternativeRowElementListener(ArrayList<String> alternativeRows)
    {
        this.alternativeRows = alternativeRows;
    }

    @Override
    public void end(String body)
    {
        alternativeRows.add(URLDecoder.decode(body));
    }
}
