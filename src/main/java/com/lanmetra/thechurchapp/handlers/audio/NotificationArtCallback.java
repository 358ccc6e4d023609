package com.lanmetra.thechurchapp.handlers.audio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.ImageLoader;

import java.util.ArrayList;

/**
 * Sets the small now-playing art, scaled to an action bar item, once it has loaded.
 */
class NotificationArtCallback implements ImageLoader.Callback {

    final AudioPlayer owner;
    /**
     * Filled by the image loader. Only its first bitmap is used.
     */
    final ArrayList<Bitmap> bitmaps;

    NotificationArtCallback( AudioPlayer owner, ArrayList<Bitmap> bitmaps )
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
        // Art that arrives after the player has let go of its track is dropped.
        if ( bitmaps.size() > 0 && owner.getCurrentTrack() != null ) {
            Bitmap bmp = bitmaps.get( 0 );
            // Built with the app's resources, so the drawable takes the display's density.
            AppContext.setNowPlayingArt( new BitmapDrawable( TheChurchApp.getAppContext().getResources(), bmp ) );
        }
    }

}
