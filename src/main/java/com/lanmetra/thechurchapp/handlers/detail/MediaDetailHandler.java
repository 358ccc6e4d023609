/*
 * Holds the parsed data for a media detail screen and builds its fragment and its launch intent.
 * Once parsing finishes, onParseCompleted checks whether a playable video is already known. If
 * not, it resolves unresolvedVideoUrl through a UrlResolveTask. Both paths end in
 * setHasPlayableVideoUrl, which sets the two shared flags together, and in
 * initializeFragmentContent. The remaining getters draw audio, video, image and subtitle data from
 * media, falling back to the handler's own fields.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.ContentParser;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;
import com.lanmetra.util.ImageResourceSet;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.async.UrlResolveTask;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaDetailHandler extends DetailHandler
{
	//region Properties
	private static String TAG = "MediaDetailHandler";

	@Expose
	public MediaSet media;

	public ImageResourceSet imageResourceSet = null;

	@Expose
	@SerializedName("extraSubtitles")
	public List<String> alternativeRows = null;

	@Expose
	public Date date;

	/**
	 * Checked only when media has no video item; a non-empty value triggers asynchronous
	 * resolution.
	 */
	public URL unresolvedVideoUrl = null;

	/**
	 * Fallback copied into the video item when that item has no sapId of its own.
	 */
	public String videoSapId;
	
	public VideoHandler videoHandler = null;

	private boolean hasPlayableVideoUrl = false;

	private boolean isVideoUrlResolved = false;
	//endregion

	//region Constructor
	public MediaDetailHandler()
	{
		super();

		type = HandlerType.MediaDetail;
		// Starts as an empty list, so getExtraSubtitle can call size() before any rows arrive.
		alternativeRows = new ArrayList<String>();
	}
	//endregion

	//region DetailHandler implementation
	@Override
	public BaseFragment getFragment()
	{
		// Built once and cached, so later calls return the same fragment with its options menu
		// already set.
		if( fragment == null )
		{
			fragment = new MediaDetailFragment( this );
			fragment.setHasOptionsMenu( true );
		}

		return( fragment );
	}
	//endregion

	//region Base class overrides
	@Override
	public Intent getIntent( Context context )
	{
		Intent intent = super.getIntent( context );
		intent.setClass( context, MediaDetailActivity.class );

		return( intent );
	}
	//endregion

	//region DetailHandler Overrides
	@Override
	public ContentParser getParser()
	{
		return( new MediaDetailParser() );
	}



	@Override
	protected void onParseCompleted()
	{
		dataState = DataState.DOWNLOAD_COMPLETE;

		// Resolve the video, if any
		if( isVideoUrlResolved() )
		{
			initializeFragmentContent();
		}
		else
		{
			resolvePlayableVideoUrlAsync();
		}
	}
	//endregion

	final void initializeFragmentContent()
	{
		BaseFragment mediaDetailFragment;
		// Content is filled in only once the fragment's view exists; with no view, the call does
		// nothing.
		if( ( ( mediaDetailFragment = getFragment() ) != null ) && ( mediaDetailFragment.getView() != null ) )
		{
			mediaDetailFragment.initializeContent();
		}
	}

	private boolean isVideoUrlResolved()
	{
		// The result is cached after the first decision. A known flag or a video item counts as
		// resolved with video. A pending unresolvedVideoUrl leaves it unresolved for the async
		// path. Having neither counts as resolved with no video.
		if( !isVideoUrlResolved )
		{
			if( hasPlayableVideoUrl || ( ( media != null ) && ( media.getVideoMediaItem() != null ) ) )
			{
				setHasPlayableVideoUrl( true );
			}
			else if( unresolvedVideoUrl != null )
			{
				// Nothing to be done, the URL still has to be resolved asynchronously
			}
			else // no video asset, no unresolved URL, so no video exists
			{
				setHasPlayableVideoUrl( false );
			}
		}

		return( isVideoUrlResolved );
	}

	private void resolvePlayableVideoUrlAsync()
	{
		String unresolvedVideoUrlString = ( unresolvedVideoUrl != null ) ? unresolvedVideoUrl.toString() : null;

		// A null or empty URL means there is no video, so content is initialized at once instead
		// of waiting for a callback.
		if( StringUtils.isNotEmpty( unresolvedVideoUrlString ) )
		{
			new UrlResolveTask( new UrlResolveCallback( this ) ).resolve( unresolvedVideoUrlString );
		}
		else
		{
			setHasPlayableVideoUrl( false );
			initializeFragmentContent();
		}
	}

	final void setHasPlayableVideoUrl( boolean hasPlayableVideoUrl )
	{
		this.hasPlayableVideoUrl = hasPlayableVideoUrl;
		// Any call, true or false, ends the check, so isVideoUrlResolved stops re-examining media.
		isVideoUrlResolved = true;
	}


	//region UI helpers
	public String getAudioSapId()
	{
		if( media != null )
		{
			MediaSet.MediaItem mediaItem = media.getAudioMediaItem();
			if( mediaItem != null ) return( mediaItem.sapId );
		}

		return( null );
	}

	public URL getAudioUrl()
	{
		return( ( media != null ) ? media.getAudioUrl() : null );
	}

	public int getDurationMsec()
	{
		int duration = 0;

		if( media != null )
		{
			MediaSet.MediaItem mediaItem = media.getAudioMediaItem();
			// Taken from the audio item only; stays 0 when there is no media or no audio item.
			if( mediaItem != null ) duration = mediaItem.duration;
		}

		return( duration );
	}

	public String getExtraSubtitle( int index )
	{
		if( date != null )
		{
			// With a date set, index 0 is the long date and index 2 maps to alternativeRows[1].
			// Without a date, index 2 maps to alternativeRows[2]. Any index past the end gives
			// null.
			if( index == 0 ) return( DateFormat.getDateInstance( DateFormat.LONG ).format( date ) );

			index--; // the first row is the date
		}

		return( ( index < alternativeRows.size() ) ? alternativeRows.get( index ) : null );
	}

	public URL getImageUrl( boolean buyingSermon, int size )
	{
		if( imageResourceSet != null )
		{
			ImageResourceSet.ResourceKey[] resourceTypes = { ImageResourceSet.ResourceKey.POSTERIMAGE, ImageResourceSet.ResourceKey.IMAGE, ImageResourceSet.ResourceKey.ALBUMART };
			// Rotates the search order. With the flag set, i=0 gives ALBUMART, then POSTERIMAGE
			// ((1+2)%3=0), then IMAGE; without it the order is POSTERIMAGE, IMAGE, ALBUMART.
			int startIndex = ( buyingSermon ) ? 2 : 0;
			for( int i = 0; i < resourceTypes.length; i++ )
			{
				URL resourceUrl = imageResourceSet.getUrl( resourceTypes[ ( i + startIndex ) % resourceTypes.length ] );
				if( resourceUrl != null ) return( resourceUrl );
			}

			// When a resource set exists, media and images are never consulted, even if nothing
			// was found.
			return( null );
		}

		ImageSet imageSet = null;
		if( media != null )
		{
			// The handler's own images take precedence unless the flag is set.
			if( ( images == null ) || buyingSermon )
			{
				// Takes the images of the first media item that has any.
				for( int i = 0; i < media.size(); i++ )
				{
					MediaSet.MediaItem mediaItem = media.get( i );
					if( mediaItem.images != null )
					{
						imageSet = mediaItem.images;
						break;
					}
				}
			}
		}

		if( imageSet == null ) imageSet = images;

		return( ( imageSet != null ) ? imageSet.getOptimalUrlForWidth( size ) : null );
	}

	public String getVideoSapId()
	{
		if( media != null )
		{
			MediaSet.MediaItem mediaItem = media.getVideoMediaItem();
			if( mediaItem != null )
			{
				// Stores the fallback into the media item itself, so later reads see it directly.
				if( mediaItem.sapId == null ) mediaItem.sapId = videoSapId;
				return( mediaItem.sapId );
			}
		}

		return( null );
	}

	public URL getVideoUrl()
	{
		return( ( media != null ) ? media.getVideoUrl() : null );
	}

	public boolean hasAudio()
	{
		return( getAudioUrl() != null );
	}

	public boolean hasPlayableVideoUrl()
	{
		return( hasPlayableVideoUrl );
	}

	public boolean hasVideo()
	{
		// Depends on the resolution flag, not on getVideoUrl, so it stays false until resolution
		// has finished.
		return( hasPlayableVideoUrl() );
	}

	public boolean isDownloadable()
	{
		if( media != null )
		{
			MediaSet.MediaItem mediaItem = media.getAudioMediaItem();
			if( mediaItem != null ) return( mediaItem.downloadable );
		}

		return( false );
	}
	//endregion

}
