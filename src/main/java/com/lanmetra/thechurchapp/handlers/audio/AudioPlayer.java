package com.lanmetra.thechurchapp.handlers.audio;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String LOG_TAG = "AudioPlayer";
    private static final String PREF_REPEAT = "AudioPlayerPrefRepeat";
    private static final String PREF_SHUFFLE = "AudioPlayerPrefShuffle";
    private static final String PREF_SHARING_DATA = "SharingDataAudioPlayer";

    private static final String AUDIO_TRACK_INDEX = "%s_now_playing_audio_track_index";
    private static final String NOW_PLAYING_PLAYLIST = "%s_now_playing_playlist";

    private PlayerState state = PlayerState.Idle;
    private ArrayList<AudioTrack> playlist = new ArrayList<>();
    private int trackIndex = 0;
    private int bufferedPercent = 0;
    private int duration = -1;
    private int errorCount = 0;

    private PlayerState previousState = PlayerState.Idle;
    private int savedPosition = -1;
    private boolean prepareCanceled = false;
    private boolean usingDownloadedFile = false;
    private boolean shouldStartWhenReady = false;

    public boolean pinned = false;
    public boolean bound = false;
    boolean wasPlaying = false;
    boolean suppressEvents = false;
    boolean savingState = false;
    long lastSaveTime = 0l;

    private Context context = null;
    private long scanStartTime = 0;
    long lastTrackingTime = 0;

    private boolean shuffleEnabled = false;
    private ArrayList<Integer> shuffleOrder;
    private int shuffleIndex;
    private RepeatMode repeatMode = RepeatMode.REPEAT_NONE;
    private SharingData sharingData = null;

    RemoteControlClient remoteControlClient;
    AudioPlayerService service;

    private ServiceConnection serviceConnection = new PlayerServiceConnection(this);

    private static boolean hasAudioFocus = false;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioFocusChangeHandler(this);
    private PhoneStateListener phoneStateListener = new PhoneCallStateListener(this);

    private HashMap<String, PlayerListener> listeners = new HashMap<>();
    private static HashMap<String, PlayerListener> persistentListeners = new HashMap<>();

    private HashMap<String, Uri> uriCache = new HashMap<>();

    private Runnable progressTask;
    Handler handler;

    MediaPlayer mediaPlayer;
    private ComponentName mediaButtonReceiver;

    private static AudioPlayer instance;

    private AudioPlayer() {
        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        mediaButtonReceiver = new ComponentName(TheChurchApp.getAppContext(), AudioIntentReceiver.class);
        progressTask = createProgressTask();
    }

    private void bindService() {
        if (service == null) {
            Context context = TheChurchApp.getAppContext();
            Intent audioPlayerIntent = new Intent(context, AudioPlayerService.class);
            context.bindService(audioPlayerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindService() {
        if (service != null) {
            service.onStop();
            service.stopSelf();
        }

        TheChurchApp.getAppContext().unbindService(instance.serviceConnection);
        updateMediaSession(null);
        loadNotificationArt(null);
    }

    private void initialize() {
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(100, 100);

        bindService();
        // Persistent listeners are copied into each new instance, so they outlive releaseInstance.
        listeners.putAll(persistentListeners);
        loadPreferences();
        restoreNowPlaying();
        reshuffle();
    }

    private Runnable createProgressTask() {
        return new PositionUpdater(this);
    }

    private void prepareMediaPlayer() {
        // prepareAsync is only valid from Initialized or Stopped; other states leave the player as
        // it is.
        if (state == PlayerState.Initialized || state == PlayerState.Stopped) {
            Log.d(LOG_TAG, "mediaPlayer.prepareAsync");
            setState(PlayerState.Preparing);
            mediaPlayer.prepareAsync(); // prepare async to not block main thread
        }
    }

    final boolean supportsRemoteControl() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private void resetMediaPlayer() {
        bufferedPercent = 0;
        scanStartTime = 0;

        // Every state except Preparing, Seeking and End is listed, so an asynchronous prepare or
        // seek in flight is never reset.
        if (state == PlayerState.Idle || state == PlayerState.Initialized || state == PlayerState.Prepared ||
                state == PlayerState.Started || state == PlayerState.Paused || state == PlayerState.Stopped ||
                state == PlayerState.PlaybackCompleted || state == PlayerState.Error) {
            Log.d(LOG_TAG, "mediaPlayer.reset");
            mediaPlayer.reset();
            setState(PlayerState.Idle);
        }
    }

    private void loadPreferences() {
        SharedPreferences settings = TheChurchApp.getPreferences();
        this.repeatMode = RepeatMode.valueOf(settings.getString(PREF_REPEAT, RepeatMode.REPEAT_NONE.toString()));
        this.shuffleEnabled = settings.getBoolean(PREF_SHUFFLE, false);
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = TheChurchApp.getPreferences().edit();
        editor.putString(PREF_REPEAT, repeatMode.toString());
        editor.putBoolean(PREF_SHUFFLE, shuffleEnabled);
        editor.commit();
    }

    final void saveNowPlaying() {
        savingState = true;
        lastSaveTime = System.currentTimeMillis();
        // A finished single track is not kept: its playlist is saved empty with index -1, so the
        // next launch restores nothing.
        boolean shouldSavePlaylist = !(state == PlayerState.PlaybackCompleted && playlist.size() <= 1);

        // State is still saved with an empty playlist once errors have piled up, so the error
        // count gets written.
        if (playlist.size() > 0 || hasTooManyErrors()) {
            String siteId = AppPreferences.getInstance().getSiteId();
            String jsonPlaylist = Base64.encodeToString(PlaylistCodec.encode(shouldSavePlaylist ? playlist : null).getBytes(), Base64.DEFAULT);

            SharedPreferences.Editor edit = TheChurchApp.getPreferences().edit();
            // Keys are formatted with the site id, so each site keeps its own now-playing state.
            edit.putInt(String.format(AUDIO_TRACK_INDEX, siteId), shouldSavePlaylist ? trackIndex : -1);
            edit.putString(String.format(NOW_PLAYING_PLAYLIST, siteId), jsonPlaylist);
            edit.putInt("AudioPlayerErrorCount", errorCount);
            edit.commit();
            AudioDownloadManager.savePreferences(PREF_SHARING_DATA, sharingData);
        }

        savingState = false;
    }

    private void restoreNowPlaying() {
        playlist.clear();

        SharedPreferences settings = TheChurchApp.getPreferences();
        AppPreferences appPrefs = AppPreferences.getInstance();

        if (appPrefs != null) {
            Log.d(LOG_TAG, "Loading saved Audio Player state to Shared Preferences");
            errorCount = settings.getInt("AudioPlayerErrorCount", 0);
            String siteId = appPrefs.getSiteId();
            String jsonPlaylist = settings.getString(String.format(NOW_PLAYING_PLAYLIST, siteId), null);

            if (jsonPlaylist != null) {
                // Restoring prepares the track without starting it, because shouldStartWhenReady
                // is cleared first.
                ArrayList<AudioTrack> tracks = PlaylistCodec.decode(new String(Base64.decode(jsonPlaylist, Base64.DEFAULT)));
                shouldStartWhenReady = false;
                setPlaylist(tracks);
                prepareTrack(getCurrentTrack());
            }

            // The saved index is read after setPlaylist, which resets it to 0, so the stored
            // position wins. It may be -1 when a finished single track was saved.
            trackIndex = settings.getInt(String.format(AUDIO_TRACK_INDEX, siteId), 0);
            sharingData = AudioDownloadManager.loadPreferences(PREF_SHARING_DATA);
        }
    }

    private int getScanAmount() {
        // The first call of a scan stamps the start time, so its step is the base 1000 ms.
        if (!isScanning())
            scanStartTime = new Date().getTime();

        // Scan step grows with how long the scan has been held: 1.5 ms per elapsed ms plus 1000,
        // capped at 10000. For example, after 2 seconds the step is 4000 ms; after 6 seconds it
        // hits the 10000 cap.
        int scanAmount = Math.min((int) ((new Date().getTime() - scanStartTime) * 1.5) + 1000, 10000);
        return scanAmount;
    }

    /**
     * The listener interface for the AudioPlayer
     */
    public interface PlayerListener {
        // The player's state has changed
        void onStateChanged(PlayerState newState);

        // Notifies listeners of timing updates
        void onProgress(int interval);

        // The player's track has changed
        void onTrackChanged(AudioTrack newTrack, AudioPlayer player);

        // the progress of the current track has been updated (seek, scan, or automatic updates)
        void onTrackProgress(AudioTrack audioTrack, int currentPosition, int duration);

        // some aspect of the player that doesn't fall into another event has changed. re-bind your controls.
        void onPlayerUpdated(AudioPlayer player);
    }

    /**
     * Get the static instance of the audio player.
     *
     * @return the audio player
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
            instance.initialize();
        }

        return instance;
    }

    public static void pausePlayer() {
        if (instance != null)
            instance.pause(true);
    }

    /**
     * Add a listener to the player
     *
     * @param listener the player listener to be added
     */
    public static void addListener(PlayerListener listener) {
        addListener(listener, false);
    }

    /**
     * Add a listener to the player
     *
     * @param listener   the player listener to be added
     * @param persistent if true, the listener will continue to listen even if the player is destroyed and re-created. Use with caution.
     */
    public static void addListener(PlayerListener listener, boolean persistent) {
        if (listener != null) {
            // Listeners are keyed by class plus hash code, so adding the same object twice
            // registers it once.
            String key = listener.getClass().toString() + Integer.toString(listener.hashCode());

            if (!getInstance().listeners.containsKey(key))
                getInstance().listeners.put(key, listener);

            if (persistent && !persistentListeners.containsKey(key))
                persistentListeners.put(key, listener);
        }
    }

    void notifyListeners(ListenerNotifier notifier) {
        for (Map.Entry<String, PlayerListener> entry : listeners.entrySet())
            notifier.notifyListener(entry.getValue());
    }

    /**
     * Release the static instance of the audio player if it is not busy, pinned or bound.
     */
    public static void releaseInstance() {
        // The instance is kept while it is playing, preparing or seeking, or while it is pinned or
        // bound.
        if (!getInstance().isBusy() && !getInstance().pinned && !getInstance().bound) {
            instance.saveNowPlaying();
            instance.unbindService();

            Log.d(LOG_TAG, "Releasing Audio Player as the app is closing and it's not in use");
            Log.d(LOG_TAG, "mediaPlayer.release");
            instance.stopPlayback();
            instance.mediaPlayer.release();
            instance.state = PlayerState.End;
            // Listeners and the URI cache are set to null, so this instance must not be used
            // again; getInstance builds a new one.
            instance.listeners = null;
            instance.uriCache = null;
            instance.setPlaylist(null);
            instance.trackIndex = 0;
            instance.remoteControlClient = null;
            instance = null;
        }
    }

    private void updateRemoteState(PlayerState state) {
        if (supportsRemoteControl()) {
            if (remoteControlClient != null) {
                switch (state) {
                    case Started:
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        break;
                    case Paused:
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        break;
                    case Stopped:
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                        break;
                }
            } else if (state == PlayerState.Started)
                updateMediaSession(getCurrentTrack());
        }
    }

    /**
     * Remove a listener from the player
     *
     * @param listener the player listener to be removed
     */
    public static void removeListener(PlayerListener listener) {
        if (instance != null)
            if (listener != null) {
                String key = listener.getClass().toString() + Integer.toString(listener.hashCode());

                if (getInstance().listeners.containsKey(key))
                    getInstance().listeners.remove(key);

                if (persistentListeners.containsKey(key))
                    persistentListeners.remove(key);
            }
    }

    // Sets the source of audio to stream from when the player is idle.
    private void setDataSource(String audio) {
        try {
            // A data source can only be set from Idle, so callers reset the player first.
            if (state == PlayerState.Idle && audio != null) {
                Log.d(LOG_TAG, "mediaPlayer.setDataSource. file path: " + audio);
                AssetFileDescriptor afd = AssetUtils.openAssetFd(TheChurchApp.getAppContext(), audio);
                if (afd == null)
                    mediaPlayer.setDataSource(audio);
                else {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    usingDownloadedFile = true;
                    afd.close();
                }

                setState(PlayerState.Initialized);
            }
        } catch (IOException exception) {
            Log.e(LOG_TAG, "IO Exception while streaming audio\n" + exception);
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void removeTrack(int index) {
        if (index >= 0 && index < playlist.size()) {
            playlist.remove(index);

            // The index moves back when a track before it is removed, or when the current track
            // was last. Removing the only track leaves it at -1.
            if (trackIndex > index || trackIndex >= playlist.size())
                --trackIndex;

            // The order loses the index that is now past the end, so it stays a permutation.
            shuffleOrder.remove(Integer.valueOf(playlist.size()));
            reshuffle();
        }
    }

    private void playTrack(AudioTrack track) {
        if (track != null) {
            prepareTrack(track);
            shouldStartWhenReady = true;
            updateMediaSession(track);
            loadNotificationArt(track);
            loadLockScreenArt(track);
            prepareMediaPlayer();
        }
    }

    private void updateServicePlayIcon(int iconResId) {
        if (service != null)
            service.onPlayIconChanged(iconResId);
    }

    private void prepareTrack(AudioTrack track) {
        if (track != null) {
            String audio = track.getAudioSource();
            // A track counts as downloaded only when its audio source is its downloaded file path;
            // setDataSource also sets this when an asset descriptor opens.
            usingDownloadedFile = audio != null && audio.equals(track.downloadedFilePath);
            savedPosition = track.lastPlayedPosition;

            resetMediaPlayer();
            setDataSource(audio);
        }
    }

    // pauses playback of the audio player
    private void pause(boolean fromCallback) {
        if (state == PlayerState.Started || state == PlayerState.Paused) {
            Log.d(LOG_TAG, "mediaPlayer.pause");
            mediaPlayer.pause();

            // Callers that change state again right away skip the listener notification.
            if (fromCallback)
                setState(PlayerState.Paused);
            else
                state = PlayerState.Paused;

            previousState = state;
            updateRemoteState(PlayerState.Paused);
            updateServicePlayIcon(android.R.drawable.ic_media_play);
        } else if (state == PlayerState.Preparing) {
            // prepareAsync cannot be interrupted, so the pause is recorded and applied in
            // onPrepared.
            prepareCanceled = true;
            shouldStartWhenReady = false;
            updateRemoteState(PlayerState.Paused);
            updateServicePlayIcon(android.R.drawable.ic_media_play);
        }
    }

    private void updateMediaSession(AudioTrack track) {
        if (supportsRemoteControl())
            if (track != null) {
                AudioManager audioManager = (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

                if (remoteControlClient == null) {
                    Intent buttonRegister = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    buttonRegister.setComponent(mediaButtonReceiver);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(TheChurchApp.getAppContext(), 0, buttonRegister, PendingIntent.FLAG_UPDATE_CURRENT);

                    remoteControlClient = new RemoteControlClient(pendingIntent);
                    audioManager.registerRemoteControlClient(remoteControlClient);
                }

                updateRemoteState(PlayerState.Started);
                remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                        | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                        | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                        | RemoteControlClient.FLAG_KEY_MEDIA_STOP);

                remoteControlClient.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.title)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, track.getSubtitle()).apply();
                loadRemoteArtwork(track);
            } else if (remoteControlClient != null) {
                updateRemoteState(PlayerState.Stopped);
                AudioManager manager = (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                manager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                manager.unregisterRemoteControlClient(remoteControlClient);
                remoteControlClient = null;
            }
    }

    private void loadRemoteArtwork(AudioTrack track) {
        if (track != null) {
            String artwork = track.getAlbumArtSource();

            if (StringUtils.isNotEmpty(artwork)) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                ImageLoader.loadBitmap(bitmaps, artwork, true, new ArtworkLoadCallback(this, bitmaps));
            }
        }
    }

    private void loadNotificationArt(AudioTrack track) {
        if (track != null) {
            String artwork = track.getAlbumArtSource();

            if (StringUtils.isNotEmpty(artwork)) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                int artSize = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.action_bar_menu_item_size);
                ImageLoader.loadScaledBitmap(bitmaps, artwork, false, new NotificationArtCallback(this, bitmaps), artSize);
            }
        } else
            AppContext.setNowPlayingArt(null);
    }

    private void loadLockScreenArt(AudioTrack track) {
        if (track != null) {
            String artwork = track.getAlbumArtSource();

            if (StringUtils.isNotEmpty(artwork)) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                ImageLoader.loadBitmap(bitmaps, artwork, true, new LockScreenArtCallback(this, bitmaps));
            }
        } else if (service != null)
            service.setAlbumArt(null);
    }

    // Starts play tracking for the track if needed and records its current position.
    final void trackPlay(final AudioTrack track) {
        if (track.playTrackingData == null)
            track.playTrackingData = new PlayTrackingData(track);
        track.playTrackingData.trackPlayPosition(track.lastPlayedPosition);
        lastTrackingTime = System.currentTimeMillis();
    }

    /**
     * Resumes playback of the audio player
     */
    public void resume() {
        playCurrent(false);
    }

    /**
     * Start playback of the previous track
     */
    public void playPrevious() {
        if (hasPrevious()) {
            stopPlayback();

            if (shuffleEnabled) {
                shuffleIndex--;
                trackIndex = shuffleOrder.get(shuffleIndex);
            } else
                trackIndex--;

            playCurrent(true);
        }
    }

    /**
     * Start playback of the next track
     */
    public void playNext() {
        boolean startNew = false;

        // Repeat-one replays the same index, so the shuffle and track indexes stay as they are.
        if (repeatMode == RepeatMode.REPEAT_ONE) {
            stopPlayback();
            startNew = true;
        } else if (hasNext()) {
            stopPlayback();
            shuffleIndex++;
            trackIndex++;
            startNew = true;
        } else if (repeatMode == RepeatMode.REPEAT_ALL) {
            stopPlayback();
            shuffleIndex = 0;
            trackIndex = 0;
            startNew = true;
        }

        // An empty playlist has no track to repeat, and no shuffle order to read.
        if (startNew && !playlist.isEmpty()) {
            // With shuffle on, the track index always comes from the shuffle position, replacing
            // the plain increment above.
            if (shuffleEnabled)
                trackIndex = shuffleOrder.get(shuffleIndex);

            playCurrent(true);
        }
    }

    /**
     * Stop playback of the audio player. Stopping will cause a stream to
     * reinitialize if playback starts again.
     */
    public void stopPlayback() {
        // Focus and the call-state listener are given up in any state, an error one too.
        if (hasAudioFocus) {
            AudioManager am = (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(focusChangeListener);

            TelephonyManager mgr = (TelephonyManager) TheChurchApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            hasAudioFocus = false;
        }

        if (state == PlayerState.Started || state == PlayerState.PlaybackCompleted || state == PlayerState.Paused || state == PlayerState.Prepared || state == PlayerState.Stopped) {
            Log.d(LOG_TAG, "mediaPlayer.stop");
            mediaPlayer.stop();
            setState(PlayerState.Stopped);
            bufferedPercent = 0;
            duration = -1;
            scanStartTime = 0;
            updateRemoteState(PlayerState.Stopped);
            updateServicePlayIcon(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Stop scanning the current track.
     */
    public void onScanEnd() {
        Log.d(LOG_TAG, "endScan");
        scanStartTime = 0;
        this.onSeekComplete(mediaPlayer);
    }

    public void hideNotification() {
        if (service != null)
            service.clearNotification();
    }

    /**
     * Reshuffle the playlist if shuffling is available.
     */
    public void reshuffle() {
        // The current track is moved to the front of the new order so shuffle keeps playing it and
        // counts onward from there.
        if (playlist.size() > 1 && trackIndex >= 0) {
            if (shuffleEnabled) {
                // Integer.valueOf makes this remove the value and not the element at that
                // position.
                shuffleOrder.remove(Integer.valueOf(trackIndex));
                Collections.shuffle(shuffleOrder);
                shuffleOrder.add(0, trackIndex);
                shuffleIndex = 0;
            }
        }
    }

    /**
     * Seek to a specific position in the current track
     *
     * @param msec the position to seek to
     */
    public void seekTo(int msec) {
        if (state == PlayerState.Prepared || state == PlayerState.Started || state == PlayerState.Paused
                || state == PlayerState.PlaybackCompleted) {
            previousState = state;

            // Older platforms pause before seeking; onSeekComplete restarts playback because the
            // previous state was Started, which pause's own record would overwrite.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (state == PlayerState.Started) {
                    pause(false);
                    previousState = PlayerState.Started;
                }
            }

            Log.d(LOG_TAG, "mediaPlayer.seekTo: " + Integer.toString(msec));
            mediaPlayer.seekTo(msec);
            setState(PlayerState.Seeking);
        } else if (state == PlayerState.Seeking) {
            Log.d(LOG_TAG, "mediaPlayer.seekingTo: " + Integer.toString(msec));
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Open the GUI for the audio player
     *
     * @param context the context to be used to create the activity
     */
    public void openPlayer(Context context) {
        this.context = context;
        AudioHandler.createHandlerForLoadedAudio().navigate(context);
    }

    // play a single track, loading its saved sharing data
    public void play(AudioTrack track) {
        this.sharingData = AudioDownloadManager.loadPreferences(AudioDownloadManager.sharingKey(track));
        resetMediaPlayer();

        ArrayList<AudioTrack> tracks = new ArrayList<>();
        tracks.add(track);
        setPlaylist(tracks);
        playCurrent(false);
    }

    // play a single track with the given sharing data.
    public void playWithSharingData(AudioTrack track, SharingData sharingData) {
        play(track);
        this.sharingData = sharingData;
    }

    public void setState(PlayerState state) {
        if (this.state != state) {
            Log.d(LOG_TAG, "Notifying listeners of state change: " + this.state + "-->" + state);
            this.state = state;
            notifyListeners(new StateChangeNotifier(this, state));
        }
    }

    /**
     * Signal a play tracking event. Useful for informing tracking data of some
     * kind of action (ie. ShareSheet open). The event is recorded with the
     * current position of the player.
     *
     * @param event a String describing the event
     */
    public void trackEvent(String event) {
        AudioTrack track = getCurrentTrack();
        long position = getPosition();

        if (track != null && track.playTrackingData != null)
            track.playTrackingData.trackEvent(event, position);
    }

    /**
     * Set the playlist of the audio player
     *
     * @param newPlaylist the playlist to be set
     */
    public void setPlaylist(List<AudioTrack> newPlaylist) {
        playlist.clear();

        if (newPlaylist != null && !newPlaylist.isEmpty()) {
            playlist.addAll(newPlaylist);
            errorCount = 0;
            trackIndex = 0;
            shuffleIndex = 0;
            // The shuffle order starts as the identity 0..n-1; with shuffle on, reshuffle permutes
            // it.
            shuffleOrder = new ArrayList<>(playlist.size());

            for (int i = 0; i < playlist.size(); ++i)
                shuffleOrder.add(i);
        } else {
            // An empty or null playlist leaves both indexes at -1, so getCurrentTrack returns null
            // and hasPrevious is false.
            trackIndex = -1;
            shuffleIndex = -1;
        }
    }

    public void setShuffleEnabled(boolean enabled) {
        if (shuffleEnabled != enabled) {
            shuffleEnabled = enabled;
            reshuffle();
            savePreferences();
        }
    }

    /**
     * Start playing the current playlist at a particular index.
     * This also clears the sharing data.
     *
     * @param index Track index to start at
     */
    public void playIndex(int index) {
        sharingData = null;

        // Negative indexes are not rejected; getCurrentTrack then returns null and nothing plays.
        if (index < playlist.size()) {
            stopPlayback();
            trackIndex = index;

            if (shuffleEnabled)
                shuffleIndex = shuffleOrder.indexOf(index);

            playCurrent(true);
        }
    }

    public void onTrackFinished(AudioTrack track) {
        // Only a downloaded copy of the playing track ends playback here; listeners are told in
        // every case.
        if (track.matches(getCurrentTrack()) && usingDownloadedFile) {
            pause(false);
            setState(PlayerState.PlaybackCompleted);
            saveNowPlaying();

            if (playlist.size() == 1) {
                setPlaylist(null);
            }

            stopPlayback();
        }
        notifyListeners(new TrackFinishedNotifier(this, track));
    }

    public void playCurrent(boolean reset) {
        AudioTrack track = getCurrentTrack();

        if (reset && track != null)
            track.lastPlayedPosition = 0;
        playTrack(track);
    }

    // Reopens the player for the stored context after a short delay, then clears the context.
    public void reconnectContext() {
        final Context currentContext = context;

        if (currentContext != null) {
            Handler handler = new Handler();
            // A delay of 100 ms.
            handler.postDelayed(new ReopenPlayerTask(this, currentContext), 100);
            clearContext();
        }
    }

    /**
     * Scan the current audio track forward or backward based on the duration of the long press.
     *
     * @param reverse If true, scan backward, otherwise scan forward
     */
    public void scanPlayback(boolean reverse) {
        if (getBufferedPosition() > 0) {
            int amount = getScanAmount(), position = getPosition(), end = getBufferedPosition();
            Log.i(LOG_TAG, "amount=" + amount + ", position=" + position + ", reverse=" + reverse);
            int scanPosition = reverse ? Math.max(position - amount, 0) : Math.min(position + amount, end);

            // Reaching position 0 or the buffered end ends the scan instead of seeking, since
            // nothing further can be reached.
            if (scanPosition > 0 && scanPosition < end) {
                seekTo(scanPosition);
            } else
                onScanEnd();
        }
    }

    /**
     * Clear the activity context.
     */
    public void clearContext() {
        context = null;
    }

    /**
     * If the player is busy. The player is busy if it is seeking or preparing or playing.
     *
     * @return if the player is busy
     */
    public boolean isBusy() {
        return state == PlayerState.Seeking || state == PlayerState.Preparing || state == PlayerState.Started;
    }

    public boolean isAtStart() {
        AudioTrack track = getCurrentTrack();
        boolean canStart = state == PlayerState.Idle || state == PlayerState.PlaybackCompleted || state == PlayerState.Stopped;
        return playlist.size() <= 1 && (track == null || hasTooManyErrors() || (canStart && track.lastPlayedPosition <= 0));

    }

    /**
     * True if two or more playback errors have occurred.
     */
    public boolean hasTooManyErrors() {
        return errorCount >= 2;
    }

    /**
     * Get the playlist associated with the player
     *
     * @return the playlist
     */
    public List<AudioTrack> getPlaylist() {
        return playlist;
    }

    /**
     * Get the percent of the file that we think has buffered.
     */
    public int getBufferedPercent() {
        // A downloaded file is fully local, so it always counts as fully buffered.
        return usingDownloadedFile ? 100 : bufferedPercent;
    }

    /**
     * Get the position of the player at which we think we can interrupt the stream. <br>
     * Derived from duration and buffered percent.
     */
    public int getBufferedPosition() {
        // For example, 40 percent buffered of a 300000 ms track gives 120000 ms. While the
        // duration is -1 this is 0 or negative, so scanning does nothing.
        return (int) ((getBufferedPercent() / 100.0) * getDuration());
    }

    /**
     * Get the current position of the player.
     *
     * @return the position of the player
     */
    public int getPosition() {
        return state == PlayerState.Idle || state == PlayerState.Initialized || state == PlayerState.Prepared
                || state == PlayerState.Started || state == PlayerState.Paused || state == PlayerState.Stopped
                || state == PlayerState.Seeking || state == PlayerState.PlaybackCompleted ? mediaPlayer
                .getCurrentPosition() : 0;
    }

    /**
     * Get the current state of the player
     *
     * @return the state of the player
     */
    public PlayerState getState() {
        return state;
    }

    /**
     * Get the duration of the player. Returns -1 if the duration can't be
     * retrieved
     *
     * @return the duration of the player, or -1.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Get the current track of the player
     *
     * @return The track currently loaded into the audio player, or null if no tracks exist.
     */
    public AudioTrack getCurrentTrack() {
        return trackIndex >= 0 && trackIndex < playlist.size() ? AudioDownloadManager.getLocalTrack(playlist
                .get(trackIndex)) : null;
    }

    public SharingData getSharingData() {
        return this.sharingData;
    }

    /**
     * If audio is playing, as reported by the media player.
     * Use {@link #isBusy()} for a cleaner status of what the user is seeing in the player controls.
     *
     * @return if audio is playing
     */
    public boolean isPlaying() {
        return (state == PlayerState.Idle || state == PlayerState.Initialized || state == PlayerState.Prepared
                || state == PlayerState.Started || state == PlayerState.Paused || state == PlayerState.Stopped
                || state == PlayerState.PlaybackCompleted) && mediaPlayer.isPlaying();
    }

    /**
     * If the player is in a state that allows it to play audio
     *
     * @return if the player is ready to play audio
     */
    public boolean isReadyToPlay() {
        return state == PlayerState.Prepared || state == PlayerState.Started || state == PlayerState.Paused
                || state == PlayerState.PlaybackCompleted;
    }

    public boolean isScanning() {
        return scanStartTime != 0;
    }

    /**
     * If the player is in a state that can go to the previous track
     *
     * @return if the player has a previous track
     */
    public boolean hasPrevious() {
        return (shuffleEnabled && shuffleIndex > 0) || (!shuffleEnabled && trackIndex > 0);
    }

    /**
     * If the player is in a state that can go to the next track
     *
     * @return if the player has a next track
     */
    public boolean hasNext() {
        return (shuffleEnabled && playlist.size() > shuffleIndex + 1) || (!shuffleEnabled && playlist.size() > trackIndex + 1);
    }

    @Override
    public String toString() {
        String s = LOG_TAG;
        s += "\n\tPlaylist Count: " + playlist.size();
        s += "\n\tCurrent Track Index: " + trackIndex;
        s += "\n\tCurrent Track Duration: " + duration;
        s += "\n\tCurrent Track Position: " + getPosition();
        s += "\n\tBuffered Percent: " + bufferedPercent;
        s += "\n\tState: " + state.toString();
        return s;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void cycleRepeatMode() {
        if (repeatMode == RepeatMode.REPEAT_NONE)
            repeatMode = RepeatMode.REPEAT_ALL;
        else if (repeatMode == RepeatMode.REPEAT_ALL)
            repeatMode = RepeatMode.REPEAT_ONE;
        else
            repeatMode = RepeatMode.REPEAT_NONE;

        savePreferences();
    }

    /**
     * The position of the current track within the playlist.
     *
     * @return the track index
     */
    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * Start playback of the Audio Player if the player is not currently playing.
     */
    public void startPlayback() {

        if (state == PlayerState.Prepared || state == PlayerState.Paused || state == PlayerState.PlaybackCompleted) {
            if (!hasAudioFocus) {
                AudioManager audioManager = (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                // Playback does not start at all if focus is refused, and the call-state listener
                // is only registered once focus is held.
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Log.d(LOG_TAG, "Could not get audio focus");
                    return;
                }
                TelephonyManager mgr = (TelephonyManager) TheChurchApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                hasAudioFocus = true;
            }

            // Without a bound service the start is retried shortly after rebinding, because
            // binding completes asynchronously.
            if (service == null) {
                unbindService();
                bindService();
                // The delay gives the new service connection time to complete before starting
                // again.
                new Handler().postDelayed(new StartPlaybackTask(this), 100);
            } else {
                Log.d(LOG_TAG, "mediaPlayer.start (from state = " + state + ")");
                mediaPlayer.start();
                setState(PlayerState.Started);
                progressTask.run();

                service.startService(new Intent(TheChurchApp.getAppContext(), AudioPlayerService.class));
                updateRemoteState(PlayerState.Started);
                updateServicePlayIcon(android.R.drawable.ic_media_pause);

                // Seeking right after starting resumes at the saved position; onSeekComplete then
                // clears it.
                if (savedPosition > 0)
                    seekTo(savedPosition);
            }
        } else
            Log.d(LOG_TAG, "Could not start from state = " + state);
    }

    public void togglePlayPause() {
        if (!isBusy()) {
            if (isReadyToPlay()) {
                startPlayback();
            } else {
                playCurrent(false);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        this.bufferedPercent = percent;
        notifyListeners(new BufferedPercentNotifier(this));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Set so that the next track chosen by playNext starts as soon as it is prepared.
        shouldStartWhenReady = true;
        AudioTrack track = getCurrentTrack();

        if (track != null) {
            if (track.playTrackingData != null) {
                track.playTrackingData.trackPlayPosition(track.lastPlayedPosition);
                track.playTrackingData = null;
            }

            // Position is in milliseconds and duration in seconds, so the duration is scaled by
            // 1000. The duration is a double, so the ratio is a fraction.
            if (track.duration == 0 || (track.lastPlayedPosition / (track.duration * 1000)) > 0.98)
                track.lastPlayedPosition = 0;
        }

        setState(PlayerState.PlaybackCompleted);
        loadNotificationArt(null);
        loadLockScreenArt(null);

        // Repeat modes always advance, even from the last track; otherwise the session is torn
        // down and the finished state is saved.
        if (hasNext() || repeatMode != RepeatMode.REPEAT_NONE)
            playNext();
        else {
            updateMediaSession(null);
            saveNowPlaying();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(LOG_TAG, "A media player error has occurred.\n\tWhat: " + Integer.toString(what) + "\n\tExtra: "
                + Integer.toString(extra));
        // The count persists in preferences, so errors add up across restarts until a new playlist
        // resets it.
        ++errorCount;
        setState(PlayerState.Error);

        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            boolean restart = false;

            // On the second server failure the failing track is dropped and playback only goes on
            // if another track follows; before that the same track is retried.
            if (hasTooManyErrors()) {
                restart = hasNext();
                removeTrack(trackIndex);
                saveNowPlaying();
            } else
                restart = true;

            resetMediaPlayer();

            if (restart)
                playCurrent(false);
        }

        // Returning true marks the error as handled, so the media player does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, "onPrepared.  Media is ready for playback!");
        duration = this.mediaPlayer.getDuration();

        // A pause during preparation cannot interrupt prepareAsync, so the cancel is applied here
        // once preparation finishes.
        if (prepareCanceled) {
            Log.d(LOG_TAG, "Prepare has been canceled");
            state = PlayerState.Prepared;
            stopPlayback();
            prepareCanceled = false;
        } else {
            setState(PlayerState.Prepared);

            // With a saved position the player seeks first and onSeekComplete starts playback;
            // older platforms skip this and start from the beginning.
            if (savedPosition > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                seekTo(savedPosition);
            else if (shouldStartWhenReady)
                startPlayback();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // The restart logic runs only outside a scan; during a scan scanStartTime is set and each
        // seek just notifies listeners.
        if (!isScanning()) {
            // A restored position is only resumed when the seek began from Prepared or Idle; it is
            // then copied onto the playlist entry so later saves keep it.
            boolean resumeSavedPosition = savedPosition > 0 && (previousState == PlayerState.Prepared || previousState == PlayerState.Idle);

            if (resumeSavedPosition)
                playlist.get(trackIndex).lastPlayedPosition = savedPosition;

            // Playback restarts only if it was playing before the seek or a saved position is
            // being resumed; otherwise the state from before the seek is put back without
            // notifying listeners.
            if (previousState != state && (previousState == PlayerState.Started || resumeSavedPosition)) {
                Log.d(LOG_TAG, "Seek complete! Restarting.");
                // State is forced to Paused without notifying because startPlayback only accepts
                // Prepared, Paused or PlaybackCompleted, and Seeking is none of these.
                state = PlayerState.Paused;
                startPlayback();
            } else
                state = previousState;

            // Clearing the saved position stops startPlayback from seeking to it again and looping
            // between seek and start.
            savedPosition = -1;
        }

        notifyListeners(new SeekCompleteNotifier(this));
    }

    public enum RepeatMode {
        REPEAT_NONE, REPEAT_ONE, REPEAT_ALL
    }

    class ListenerNotifier {
        public void notifyListener(PlayerListener listener) {

        }
    }
}
