package com.lanmetra.thechurchapp.handlers.audio;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanmetra.util.ImageLoader;

import java.util.ArrayList;

/**
 * Puts the loaded album art on the player notification, which also shows on the lock screen.
 */
class LockScreenArtCallback implements ImageLoader.Callback {

    final AudioPlayer owner;
    /**
     * Filled by the image loader. Only its first bitmap is used.
     */
    final ArrayList<Bitmap> bitmaps;

    LockScreenArtCallback( AudioPlayer owner, ArrayList<Bitmap> bitmaps )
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
        // success is not checked; an empty list means there is no art. Without a service, the art
        // is dropped.
        if ( bitmaps.size() > 0 && owner.service != null ) {
            owner.service.setAlbumArt( bitmaps.get( 0 ) );
        }
    }

}
