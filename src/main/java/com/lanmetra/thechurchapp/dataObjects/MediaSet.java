/*
 * A list of media items filled from the feed through Gson's exposed fields. Each of the audio and
 * video getters returns the first item whose type matches, ignoring case, or null; the URL getters
 * pass that null on.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;

import java.net.URL;
import java.util.ArrayList;

/**
 * The media of a handler: its audio and video items.
 */
public class MediaSet extends ArrayList<MediaSet.MediaItem>
{
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_VIDEO = "video";

	public static class MediaItem
	{
		@Expose
		public String type;

		@Expose
		public URL url;

		/**
		 * Length in milliseconds.
		 */
		@Expose
		public int duration;

		@Expose
		public boolean downloadable;

		@Expose
		public String sapId;

		@Expose
		public ImageSet images;
	}

	public MediaItem getAudioMediaItem()
	{
		return( getMediaItem( TYPE_AUDIO ) );
	}

	public MediaItem getVideoMediaItem()
	{
		return( getMediaItem( TYPE_VIDEO ) );
	}

	public URL getAudioUrl()
	{
		MediaItem item = getAudioMediaItem();
		return( ( item != null ) ? item.url : null );
	}

	public URL getVideoUrl()
	{
		MediaItem item = getVideoMediaItem();
		return( ( item != null ) ? item.url : null );
	}

	private MediaItem getMediaItem( String type )
	{
		for( MediaItem item : this )
		{
			// equalsIgnoreCase is called on the constant, so an item with a null type does not
			// throw; it never matches.
			if( type.equalsIgnoreCase( item.type ) ) return( item );
		}

		return( null );
	}
}
