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
    final ArrayList bitmaps;

    LockScreenArtCallback( AudioPlayer o, ArrayList b )
    {
        owner = o;
        bitmaps = b;
    }

    @Override
    public void onLoadStarted( ImageView imageView )
    {
        // noop
    }

    @Override
    public void onLoaded( ImageView imageView, boolean b )
    {
        if ( bitmaps.size() > 0 && owner.service != null ) {
            owner.service.setAlbumArt( (Bitmap)bitmaps.get( 0 ) );
        }
    }

}
