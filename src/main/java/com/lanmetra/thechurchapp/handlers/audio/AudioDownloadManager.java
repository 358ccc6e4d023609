/*
 * Keeps the persistent library of offline audio tracks as a static list and a map keyed by audio
 * URL string, which rebuildTrackMap regenerates from the list while notifying library listeners.
 * enqueueDownload starts Downloader jobs with the singleton as listener and the track as token,
 * and the download callbacks update that track's state, paths and progress, then call saveState.
 * saveState writes the whole list as Base64 text to shared preferences and restoreState reads it
 * back. Per-track SharingData is stored separately under a key derived from the track's audio URL.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.audio.AudioTrack.DownloadState;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.FileUtils;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.async.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages individual audio files that are being or have been downloaded prior to playback
 */
public class AudioDownloadManager implements AudioPlayer.PlayerListener, Downloader.DownloadListener
{
	public interface AudioTrackListener
	{
		void onLibraryChanged();

		void onTrackChanged(AudioTrack track);
	}

	/**
	 * Time of the last saveState in milliseconds; onTrackProgress uses it to save at most every 10
	 * seconds, and onPlayerUpdated resets it to 0 to force the next save.
	 */
	private long lastSaveTime = 0;

	private AudioDownloadManager()
	{
		restoreState();
		AudioPlayer.addListener(this, true);

		// engage restart after 30 seconds
		new Handler().postDelayed(new RestartDownloadsTask(this), 30000);
	}

	/**
	 * Derived index over tracks; it is only current after rebuildTrackMap runs.
	 */
	private static HashMap<String, AudioTrack> tracksByUrl = new HashMap<String, AudioTrack>();

	/**
	 * enqueueDownload inserts at index 0, so the newest download comes first.
	 */
	private static ArrayList<AudioTrack> tracks = new ArrayList<AudioTrack>();

	private static ArrayList<AudioTrackListener> listeners = new ArrayList<AudioTrackListener>();

	/**
	 * Declared after the collections so they are already initialized when the constructor calls
	 * restoreState; if it were moved above them, restoreState would find them still null.
	 */
	private static AudioDownloadManager instance = new AudioDownloadManager();

	/**
	 * Returns the library's own instance for a track with the same audio URL, so the caller sees
	 * its download state and file paths; otherwise it returns the argument unchanged.
	 */
	public static AudioTrack getLocalTrack(AudioTrack track)
	{
		String key = keyFor(track);

		return tracksByUrl.containsKey(key) ? tracksByUrl.get(key) : track;
	}

	/**
	 * Reverses savePreferences by Base64-decoding the stored string and passing it to
	 * SharingData.decode; returns null for an empty key or when nothing is stored.
	 */
	public static SharingData loadPreferences(String key)
	{
		SharingData data = null;

		if (StringUtils.isNotEmpty(key))
		{
			SharedPreferences prefs = TheChurchApp.getPreferences();
			String dataString = prefs.getString(key, null);

			if (dataString != null)
			{
				// decode the stored string back to raw bytes
				byte[] bytes = Base64.decode(dataString, Base64.DEFAULT);
				data = SharingData.decode(new String(bytes));
			}
		}

		return data;
	}

	public static List<AudioTrack> getTracks()
	{
		return tracks;
	}

	/**
	 * Enqueues the given track for download and stores its sharing data.
	 * 
	 * @param track
	 * @param sharingData
	 */
	public static void storeTrackData(AudioTrack track, SharingData sharingData)
	{
		enqueueDownload(track);
		savePreferences(sharingKey(track), sharingData);
	}

	public static void removeDownload(AudioTrack track, boolean deferredSave)
	{
		// Finished, failed or deleted tracks are removed from the library along with their files
		// and sharing data; pending or in-progress tracks only have their download cancelled and
		// stay in the list.
		switch (track.downloadState)
		{
			case DOWNLOAD_COMPLETE:
			case DOWNLOAD_FAILED:
			case DELETED:
			{
				String key = keyFor(track);

				if (tracksByUrl.containsKey(key))
				{
					tracks.remove(track);
					AudioPlayer.getInstance().onTrackFinished(track);

					// With deferredSave the map is left stale, so purgeDeleted can keep iterating
					// tracksByUrl.values() and then rebuild and save once.
					if (!deferredSave)
					{
						rebuildTrackMap();
						saveState();
					}

					removePreference(sharingKey(track));
					// The files must be deleted before clearOfflineData nulls the paths, which
					// also returns the track to ONLINE_FILE so it can be enqueued again.
					instance.deleteFile(track.downloadedFilePath);
					instance.deleteFile(track.albumArtFilePath);

					track.clearOfflineData();
				}
			}
            break;
			case DOWNLOAD_PENDING:
			case DOWNLOAD_IN_PROGRESS:
			{
				String urlStr = AssetUtils.urlToString(track.getAudioUrl(), null);
				Downloader.cancel(urlStr);
			}
            break;
			default:
			break;
		}
	}

	public static void addListener(AudioTrackListener listener)
	{
		// Adding the same listener twice has no effect.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void savePreferences(String key, SharingData data)
	{
		// Ignores an empty key, null data or invalid data without reporting anything.
		if (StringUtils.isNotEmpty(key) && data != null && data.isValid())
		{
			String dataString = SharingData.encode(data);
			SharedPreferences prefs = TheChurchApp.getPreferences();
			SharedPreferences.Editor editor = prefs.edit();
			// encode the raw bytes for storage as a string
			editor.putString(key, Base64.encodeToString(dataString.getBytes(), Base64.DEFAULT));
			editor.commit();
		}
	}

	public static String sharingKey(AudioTrack track)
	{
		// For audio URL u the key is "SharingDataTrack-" followed by u. It resolves the URL
		// through getAudioUrl, unlike keyFor, and returns null when there is no URL, which makes
		// the preference helpers do nothing.
		return track != null && track.getAudioUrl() != null ? String.format("%s-%s", "SharingDataTrack", track.getAudioUrlString()) : null;
	}

	public static void removeListener(AudioTrackListener listener)
	{
		listeners.remove(listener);
	}

	public static void removePreference(String key)
	{
		if (StringUtils.isNotEmpty(key))
		{
			SharedPreferences prefs = TheChurchApp.getPreferences();
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	public static boolean hasCompletedDownload()
	{
		boolean complete = false;

		for (AudioTrack track : tracks)
		{
			if (track.downloadState == DownloadState.DOWNLOAD_COMPLETE)
			{
				complete = true;
				break;
			}
		}

		return complete;
	}

	public static void saveState()
	{
		// Saves the entire list each time, so its cost grows with the library size.
		Log.d("AudioLibrary", String.format("saveState: There are %d tracks being saved to current saved state.", tracks.size()));

		String data = PlaylistCodec.encode(tracks);
		SharedPreferences prefs = TheChurchApp.getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Stored under the fixed key that restoreState reads; commit writes synchronously.
		editor.putString("AudioTrackDownloadManager", Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
		editor.commit();

		instance.lastSaveTime  = System.currentTimeMillis();
	}

	/**
	 * Enqueues the given track/album art for what will hopefully be sequential download
	 * 
	 * @param track
	 */
	public static void enqueueDownload(AudioTrack track)
	{
		String key = keyFor(track);

		// Only tracks that are ONLINE_FILE and not already in the library are enqueued, so
		// repeated calls and ONLINE_STREAM tracks do nothing.
		if (!tracksByUrl.containsKey(key) && track.downloadState == DownloadState.ONLINE_FILE)
		{
			track.downloadState = DownloadState.DOWNLOAD_PENDING;
			tracks.add(0, track);
			rebuildTrackMap();

			// start the download
			String albumArtUrl = AssetUtils.urlToString(track.getAlbumArtUrl(), null);

			// Album art is requested first, with the same track as token; onDownloadComplete
			// compares URLs to tell the two downloads apart.
			if (albumArtUrl != null)
				Downloader.download(albumArtUrl, track, instance, AudioTrack.class);

			Downloader.download(track.getAudioUrlString(), track, instance, AudioTrack.class);
			saveState();
		}
	}

	private void deleteFile(String filename)
	{
		if (filename != null && AssetUtils.fileExists(filename))
		{
			File file = new File(filename);

			if (file.exists())
				file.delete();
		}
	}

	private static String keyFor(AudioTrack track)
	{
		// Reads the audioUrl field directly rather than getAudioUrl, so a track whose URL comes
		// only from media yields a null key, which HashMap keeps as a single shared entry.
		return track.audioUrl != null ? track.audioUrl.toString() : null;
	}

	/**
	 * Removes all tracks which have been marked for deletion via the library
	 */
	public static void purgeDeleted()
	{
		for (AudioTrack track : tracksByUrl.values())
		{
			if (track.downloadState == DownloadState.DELETED)
				// perform deferred removal
				removeDownload(track, true);
		}

		rebuildTrackMap();
		saveState();
	}

	/**
	 * Notifies all listeners that the given track has changed.
	 * 
	 * @param track
	 */
	final void notifyTrackChanged(AudioTrack track)
	{
		for (AudioTrackListener listener : listeners)
		{
			if (listener != null)
				listener.onTrackChanged(track);
		}
	}

	/**
	 * Replaces the in-memory list only when saved data exists; the map is rebuilt either way.
	 */
	private static void restoreState()
	{
		String data;
		SharedPreferences prefs = TheChurchApp.getPreferences();

		data = prefs.getString("AudioTrackDownloadManager", null);

		if (data != null)
		{
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			String serializedTracks = new String(bytes);
			tracks.clear();
			tracks.addAll(PlaylistCodec.decode(serializedTracks));
		}

		Log.d("AudioLibrary", String.format("There were %d tracks restored from saved state.", tracks.size()));

		rebuildTrackMap();
	}

	private static void rebuildTrackMap()
	{
		tracksByUrl.clear();

		for (AudioTrack track : tracks)
			tracksByUrl.put(keyFor(track), track);

		// Runs on every rebuild, including from the constructor, when no listener has been added
		// yet.
		for (AudioTrackListener listener : listeners)
			listener.onLibraryChanged();
	}

	/**
	 * Resumes/restarts all downloading tracks
	 */
	static void restartDownloads()
	{
		// Does nothing when no network is available.
		if (AssetUtils.isNetworkAvailable())
		{
			Log.d("AudioLibrary", "Restarting old downloads");

			// Album art is fetched again when a pending or complete track's art file is missing or
			// empty; audio is restarted when a pending or in-progress track has no active
			// download, or when a complete track's file is empty.
			for (AudioTrack track : tracks)
			{
				// album art
				if (track.albumArtUrl != null && (track.downloadState == DownloadState.DOWNLOAD_PENDING || track.downloadState == DownloadState.DOWNLOAD_COMPLETE)
					&& (!AssetUtils.fileExists(track.getAlbumArtSource()) || FileUtils.length(track.getAlbumArtSource()) == 0))
					Downloader.download(track.albumArtUrl.toString(), track, instance, AudioTrack.class);

				// audio download
				if (track.audioUrl != null
					&& (((track.downloadState == DownloadState.DOWNLOAD_PENDING || track.downloadState == DownloadState.DOWNLOAD_IN_PROGRESS) && !Downloader.isDownloading(track.audioUrl
						.toString())) || (track.downloadState == DownloadState.DOWNLOAD_COMPLETE && FileUtils.length(track.getAudioSource()) == 0)))
				{
					// The partial file is deleted and the state reset, so the download starts from
					// scratch instead of resuming.
					instance.deleteFile(track.downloadedFilePath);
					track.downloadedFilePath = null;
					track.downloadState = DownloadState.DOWNLOAD_PENDING;

					Downloader.download(track.audioUrl.toString(), track, instance, AudioTrack.class);
				}
			}
		}
	}

	@Override
	public void onProgress(int progress) {
		//noop
	}

	@Override
	public void onTrackChanged(AudioTrack newTrack, AudioPlayer player) {
		//noop
	}

	@Override
	public void onStateChanged(PlayerState state) {
		//noop
	}

	@Override
	public void onPlayerUpdated(AudioPlayer audioPlayer)
	{
		// Forces the next qualifying onTrackProgress call to save immediately.
		lastSaveTime = 0;
	}

	@Override
	public void onTrackProgress(AudioTrack track, int position, int duration)
	{
		// Only positions of downloaded tracks are saved. With lastSaveTime 100000, a progress
		// event at 105000 is skipped and one at 110001 is saved.
		if (track.isDownloadComplete() && System.currentTimeMillis() > lastSaveTime + 10000)
		{
			track.lastPlayedPosition = position;
			saveState();
		}
	}

	@Override
	public void onDownloadComplete(byte[] data, String url, String downloadedFilePath, Object downloadToken)
	{
		AudioTrack track = (AudioTrack) downloadToken;

		// Finished art only records its file path; finished audio also marks the track complete,
		// saves, and notifies listeners.
		if (url.equals(AssetUtils.urlToString(track.getAlbumArtUrl(), null)))
		{
			track.albumArtFilePath = downloadedFilePath;
			saveState();
		}
		else if (url.equals(track.getAudioUrlString()))
		{
			track.downloadState = DownloadState.DOWNLOAD_COMPLETE;
			saveState();
			notifyTrackChanged(track);
		}
	}

	@Override
	public void onDownloadFailed(String url, String reason, Object downloadToken)
	{
		AudioTrack track = (AudioTrack) downloadToken;
		// A failure of either download marks the whole track failed, but listeners are notified
		// only when the audio URL fails.
		track.downloadState = DownloadState.DOWNLOAD_FAILED;
		track.downloadTimeRemaining = -1;
		saveState();

		if (url != null && url.equals(track.getAudioUrlString()))
			notifyTrackChanged(track);
	}

	@Override
	public void onProgressChanged(String url, Object downloadToken, long bytesComplete, long totalBytes, long bytesPerMillisecond)
	{
		AudioTrack track = (AudioTrack) downloadToken;
		track.downloadBytesComplete = bytesComplete;
		track.downloadTotalBytes = totalBytes;
		track.downloadTimeRemaining = bytesPerMillisecond;

		if (url.equals(track.getAudioUrlString()))
		{
			// Only audio progress is posted, as a message carrying the track to a handler on the
			// main looper, so ProgressHandler runs on the main thread.
			Handler handler = new ProgressHandler(this, Looper.getMainLooper());
			Message message = handler.obtainMessage(0, track);
			handler.sendMessage(message);
		}
	}

	@Override
	public boolean shouldBeginDownload(String url, String local, Object downloadToken)
	{
		AudioTrack track = (AudioTrack) downloadToken;

		// Records the audio destination as soon as the download begins, so removeDownload or
		// restartDownloads can delete a partial file; every download is allowed to proceed.
		if (url.equals(track.getAudioUrlString()))
			track.downloadedFilePath = local;

		return true;
	}
}
