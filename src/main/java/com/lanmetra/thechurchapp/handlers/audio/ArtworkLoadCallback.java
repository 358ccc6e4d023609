/*
 * Image-load callback that takes the first bitmap from the shared list and pushes it to the owning
 * player's remote control client as artwork once loading finishes. The loader fills the list
 * elsewhere, and onLoaded ignores its success flag: it only checks whether a bitmap is present.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.graphics.Bitmap;
import android.media.MediaMetadataEditor;
import android.widget.ImageView;

import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ImageLoader2;

import java.util.ArrayList;

class ArtworkLoadCallback implements ImageLoader.Callback {

    final AudioPlayer owner;
    final ArrayList<Bitmap> bitmaps;

    ArtworkLoadCallback( AudioPlayer owner, ArrayList<Bitmap> bitmaps )
    {
        this.owner = owner;
        this.bitmaps = bitmaps;
    }

    @Override
    public void onLoadStarted( ImageView imageView )
    {
        // noop
    }

    @Override
    public void onLoaded( ImageView imageView, boolean success )
    {
        if ( bitmaps.size() > 0 ) {
	        Bitmap bmp = bitmaps.get( 0 );
            // Artwork is applied only when the player supports remote control and its client
            // exists; otherwise the bitmap is not used.
            if ( owner.supportsRemoteControl() ) {
	            if ( owner.remoteControlClient != null ) {
	                owner.remoteControlClient
	                        .editMetadata( false )
	                        .putBitmap( MediaMetadataEditor.BITMAP_KEY_ARTWORK, ImageLoader2.prepareArtwork( bmp ) )
	                        .apply();
	            }
	        }
        }
    }

}
