/*
 * Model of one audio track, holding its metadata, URLs and the offline-download state that
 * AudioDownloadManager manages. serialize writes the fields as XML with each value URL-encoded,
 * and deserialize reads them back with android.sax, registering one end-text listener per element,
 * each of which decodes into a fresh track. getAudioUrl, getAlbumArtUrl and getSapId return the
 * explicitly set field when present and otherwise fall back to the attached MediaSet. Fields
 * marked with Gson annotations are the ones exposed to JSON.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.StringHelper;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AudioTrack
{
	/**
	 * States are persisted by constant name and read back with valueOf, so renaming a constant
	 * makes previously saved tracks fail to deserialize. enqueueDownload accepts only ONLINE_FILE
	 * and sets DOWNLOAD_PENDING, the download callbacks set DOWNLOAD_COMPLETE or DOWNLOAD_FAILED,
	 * purgeDeleted removes DELETED tracks, and setAudioUrl sets ONLINE_STREAM for rtsp.
	 */
	public enum DownloadState
	{
		UNKNOWN,
		ONLINE_FILE,
		ONLINE_STREAM,
		DOWNLOAD_PENDING,
		DOWNLOAD_IN_PROGRESS,
		DOWNLOAD_COMPLETE,
		DOWNLOAD_FAILED,
		DELETED
	}

	@Expose
	@SerializedName("extraSubtitles")
	public List<String> alternativeRows;

	/**
	 * Set when the album art download completes; getAlbumArtSource prefers it over the remote URL.
	 */
	public String albumArtFilePath;

	public URL albumArtUrl;
	public URL audioUrl;
	public boolean downloadable = true;
	public DownloadState downloadState = DownloadState.UNKNOWN;
	public PlayTrackingData playTrackingData = null;
	public long downloadTotalBytes = 0;
	public long downloadBytesComplete = 0;
	/**
	 * -1 is the reset value used by clearOfflineData, reuse and download failure.
	 */
	public long downloadTimeRemaining = -1;
	public String downloadedFilePath;
	public double duration;
	@Expose
	public MediaSet media;
	/**
	 * -1 means the track has never been played; isNew relies on this.
	 */
	public int lastPlayedPosition = -1;
    public String sapId;
	@Expose
	public String title;
	@Expose
	@SerializedName("subtitle")
	public String artist;

	private static final String TAG = "AudioTrack";
	public static final String SERIALIZED_ROOT_ELEMENT = "audioTrack";

	public AudioTrack()
	{
	}

	/**
	 * Deserializes the given serialized track
	 * 
	 * @param serializedTrack
	 * @return the track, or null if parsing failed
	 */
	public static AudioTrack deserialize(String serializedTrack)
	{
		final AudioTrack track = new AudioTrack();
		final ArrayList<String> alternativeRows = new ArrayList<String>();

		RootElement root = new RootElement(SERIALIZED_ROOT_ELEMENT);
		// requireChild makes parsing throw when alternativeRows is missing, so deserialize returns
		// null; serialize always writes that element.
		Element alternateRowsElement = root.requireChild("alternativeRows");

		root.getChild("title").setEndTextElementListener(new TitleElementListener(track));
		root.getChild("artist").setEndTextElementListener(new ArtistElementListener(track));
		root.getChild("albumArtUrl").setEndTextElementListener(new AlbumArtUrlElementListener(track));
		root.getChild("albumArtFilePath").setEndTextElementListener(new AlbumArtFilePathElementListener(track));
		root.getChild("audioUrl").setEndTextElementListener(new AudioUrlElementListener(track));
		root.getChild("downloadedFilePath").setEndTextElementListener(new DownloadedFilePathElementListener(track));
		root.getChild("duration").setEndTextElementListener(new DurationElementListener(track));
		root.getChild("lastPlayedPosition").setEndTextElementListener(new LastPlayedPositionElementListener(track));
		root.getChild("downloadable").setEndTextElementListener(new DownloadableElementListener(track));
		root.getChild("downloadState").setEndTextElementListener(new DownloadStateElementListener(track));
		// The playTrackingData body is handed over raw because serialize writes that JSON without
		// URL encoding.
		root.getChild("playTrackingData").setEndTextElementListener(new PlayTrackingElementListener(track));
        root.getChild("sapId").setEndTextElementListener(new SapIdElementListener(track));

		alternateRowsElement.getChild("alternativeRow").setEndTextElementListener(new AlternativeRowElementListener(alternativeRows));

		try
		{
			Xml.parse(serializedTrack, root.getContentHandler());
			// Assigned only after a successful parse, so a restored track always has a list, which
			// may be empty.
			track.alternativeRows = alternativeRows;

			// tracks saved without a download state but with a local file are complete
			if (track.downloadState == DownloadState.UNKNOWN && StringUtils.isNotEmpty(track.downloadedFilePath))
				track.downloadState = DownloadState.DOWNLOAD_COMPLETE;
		}
		catch (Exception e)
		{
			// Any parse failure, including an unknown downloadState name, makes this return null.
			Log.d(TAG, "Deserialize Error: " + e);
			return null;
		}

		return track;
	}

	/**
	 * Serializes the given track to XML.
	 * 
	 * @param track
	 * @return the serialized track
	 */
	public static String serialize(AudioTrack track)
	{
		// Null strings and URLs become empty, so after a round trip a null title comes back as "".
		// Values are URL-encoded to keep XML characters out of the markup; for example, "A & B"
		// becomes "A+%26+B".
		StringBuffer sb = new StringBuffer();

		String title = StringHelper.orEmpty(track.title);
		String artist = StringHelper.orEmpty(track.artist);

		// Writes the resolved URLs, including ones that come from media, so a restored track,
		// which has no media, still has them.
		String albumArtUrl = AssetUtils.urlToString(track.getAlbumArtUrl(), "");
		String audioUrl = AssetUtils.urlToString(track.getAudioUrl(), "");

		String albumArtPath = StringHelper.orEmpty(track.albumArtFilePath);
		String path = StringHelper.orEmpty(track.downloadedFilePath);
		String dur = Double.toString(track.duration);
		String lastPos = Integer.toString(track.lastPlayedPosition);
		String downloadable = Boolean.toString(track.downloadable);
		String downloadState = track.downloadState.toString();
        String sapId = StringHelper.orEmpty(track.getSapId());

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<").append(SERIALIZED_ROOT_ELEMENT).append(">");
		sb.append("<title>").append(URLEncoder.encode(title)).append("</title>");
		sb.append("<artist>").append(URLEncoder.encode(artist)).append("</artist>");
		sb.append("<albumArtUrl>").append(URLEncoder.encode(albumArtUrl)).append("</albumArtUrl>");
		sb.append("<albumArtFilePath>").append(URLEncoder.encode(albumArtPath)).append("</albumArtFilePath>");
		sb.append("<audioUrl>").append(URLEncoder.encode(audioUrl)).append("</audioUrl>");
		sb.append("<downloadedFilePath>").append(URLEncoder.encode(path)).append("</downloadedFilePath>");
		sb.append("<duration>").append(URLEncoder.encode(dur)).append("</duration>");
		sb.append("<lastPlayedPosition>").append(URLEncoder.encode(lastPos)).append("</lastPlayedPosition>");
		sb.append("<downloadable>").append(URLEncoder.encode(downloadable)).append("</downloadable>");
		sb.append("<downloadState>").append(URLEncoder.encode(downloadState)).append("</downloadState>");
        sb.append("<sapId>").append(URLEncoder.encode(sapId)).append("</sapId>");
		sb.append("<alternativeRows>");

		for (int i = 0; track.alternativeRows != null && i < track.alternativeRows.size(); i++)
		{
			String item = track.alternativeRows.get(i);
			item = item == null ? "" : item;
			sb.append("<alternativeRow>").append(URLEncoder.encode(item)).append("</alternativeRow>");
		}

		sb.append("</alternativeRows>");

		// Omitted when null and otherwise written as raw JSON.
		if (track.playTrackingData != null)
			sb.append("<playTrackingData>").append(track.playTrackingData.toJson()).append("</playTrackingData>");

		sb.append("</").append(SERIALIZED_ROOT_ELEMENT).append(">");

		return sb.toString();
	}

	/**
	 * Clears offline temp data
	 */
	public void clearOfflineData()
	{
		downloadedFilePath = null;
		albumArtFilePath = null;
		downloadTimeRemaining = -1;

		// Streams stay ONLINE_STREAM; every other state returns to ONLINE_FILE so the track can be
		// enqueued again.
		if (downloadState != DownloadState.ONLINE_STREAM)
			downloadState = DownloadState.ONLINE_FILE;
	}

	/**
	 * Creates a new instance with the same information as the receiver
	 * 
	 * @return the copy
	 */
	public AudioTrack copy()
	{
		// Shallow copy: the alternativeRows list is shared, while media, albumArtFilePath,
		// playTrackingData, sapId and download progress are not copied.
		AudioTrack track = new AudioTrack();
		track.title = this.title;
		track.artist = this.artist;
		track.alternativeRows = this.alternativeRows;
		track.albumArtUrl = this.albumArtUrl;
		track.audioUrl = this.audioUrl;
		track.duration = this.duration;
		track.downloadedFilePath = this.downloadedFilePath;
		track.lastPlayedPosition = this.lastPlayedPosition;
		track.downloadable = this.downloadable;
		track.downloadState = this.downloadState;

		return track;
	}

	public String getAlbumArtSource()
	{
		// A local file takes precedence over the remote URL string.
		return albumArtFilePath != null ? albumArtFilePath : AssetUtils.urlToString(getAlbumArtUrl(), null);
	}

	public URL getAlbumArtUrl()
	{
		URL url = albumArtUrl;

		// A URL set explicitly wins; otherwise it falls back to the media item's image for the
		// screen width.
		if (url == null && media != null)
		{
			MediaSet.MediaItem item = media.getAudioMediaItem();

			if (item.images != null)
				url = item.images.getOptimalUrlForWidth(ImageSet.TARGET_WIDTH_SCREEN);
		}

		return url;
	}

	public String getAlternativeRow(int rowNum)
	{
		String row = null;

		// Returns null when there are no rows or rowNum is past the end.
		if (alternativeRows != null && rowNum < alternativeRows.size())
			row = alternativeRows.get(rowNum);

		return row;
	}

	public String getAudioSource()
	{
		// Returns the local path once the download is complete and the remote URL string
		// otherwise.
		return isDownloadComplete() ? downloadedFilePath : getAudioUrlString();
	}

	public URL getAudioUrl()
	{
		URL url = audioUrl;

		if (url == null && media != null)
			url = media.getAudioUrl();

		return url;
	}

	public String getAudioUrlString()
	{
		return AssetUtils.urlToString(getAudioUrl(), null);
	}

    public String getSapId()
    {
        String id = sapId;

        // An empty sapId, such as one produced by deserialize, is not null and so does not fall
        // back to media.
        if (sapId == null && media != null)
            id = media.getAudioMediaItem().sapId;

        return id;
    }

	public String getSubtitle()
	{
		// Uses artist, then the first alternative row, then null.
		return artist != null ? artist : (alternativeRows != null && alternativeRows.size() > 0 ? alternativeRows.get(0) : null);

	}

	public boolean isDownloadComplete()
	{
		// Needs both a non-empty path and the complete state; a complete state with an empty path
		// counts as not downloaded.
		return StringUtils.isNotEmpty(this.downloadedFilePath) && downloadState == DownloadState.DOWNLOAD_COMPLETE;
	}

	/**
	 * True if the track is complete and not marked as having been played before
	 * 
	 * @return whether the track is new
	 */
	public boolean isNew()
	{
		return isDownloadComplete() && lastPlayedPosition < 0;
	}

	public boolean matches(AudioTrack track)
	{
		// Compares only the audioUrl fields, so tracks whose URL comes from media never match.
		return audioUrl != null && track != null && audioUrl.equals(track.audioUrl);
	}

	/**
	 * Clears info so the instance may be reused
	 */
	public void reuse()
	{
		// media, playTrackingData, sapId and the download byte counts are left as they are.
		title = null;
		artist = null;
		alternativeRows = null;
		albumArtUrl = null;
		audioUrl = null;
		duration = 0;
		downloadedFilePath = null;
		albumArtFilePath = null;
		lastPlayedPosition = -1;
		downloadable = true;
		downloadState = DownloadState.UNKNOWN;
		downloadTimeRemaining = -1;
	}

	public void setAudioUrl(URL audioUrl)
	{
		this.audioUrl = audioUrl;

		// A null URL is treated as an empty protocol; non-rtsp URLs leave the state unchanged.
		String protocol = audioUrl != null ? audioUrl.getProtocol() : "";

		if (protocol.equals("rtsp"))
			downloadState = DownloadState.ONLINE_STREAM;
	}
}
