/*
 * Tests AudioPlayer, the singleton that plays a playlist through a MediaPlayer, together with
 * AudioPlayerService, the NowPlayingActivity controls, the media-button receiver and the saved
 * now-playing state. freshPlayer, shared with AudioDownloadTest, must run in this order: release
 * any old player, clear preferences, register this test's service binder, let a new player bind,
 * and only then create the service. playing() and waitStarted() wait for the Started state because
 * preparation completes asynchronously. The tests cover skip and scan, repeat and shuffle
 * navigation, resume position, pause while preparing, audio focus after errors, server-died
 * retries, per-site restore and media buttons.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.common.Handler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailActivity;
import com.lanmetra.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	private Application app;
	private AudioPlayerService service;

	@BeforeClass
	public static void startServer() {
		ApiServer.start();
	}

	/**
	 * Reads a stub file as text in the platform's default charset.
	 */
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	/** The build's setup, a 2-minute media file for every source, and a player bound to a service of this test. */
	static AudioPlayerService freshPlayer(Application app) throws Exception {
		AppPreferences prefs = AppPreferences.forAppKey(null);
		prefs.loadSetup(read("stubs/data/apps/APP_KEY_PLACEHOLDER/setup.json"));
		AppPreferences.setCurrent(prefs);
		// MediaInfo takes a duration in milliseconds and a preparation delay, here 120000 and 0,
		// for every data source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		// a player left by an earlier test lets go, so the new one binds here
		AudioPlayer.getInstance().stopPlayback();
		AudioPlayer.releaseInstance();
		// Clearing preferences drops state saved by earlier tests, such as the restored playlist.
		TheChurchApp.getPreferences().edit().clear().commit();
		// the player binds first; the service's timer, once created, reads the player
		ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class);
		// The binder is registered before getInstance so the player's bind resolves to this
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), controller.get().onBind(null));
		AudioPlayer.getInstance();
		return controller.create().get();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = freshPlayer(app);
	}

	@After
	public void release() {
		AudioPlayer.getInstance().stopPlayback();
		AudioPlayer.releaseInstance();
	}

	/**
	 * A track with only a title and a stub media url derived from the name.
	 */
	static AudioTrack track(String name) throws Exception {
		AudioTrack track = new AudioTrack();
		track.title = name;
		track.setAudioUrl(new URL("https://api1.appservice.example/media/" + name + ".mp3"));
		return track;
	}

	/**
	 * Sets the playlist, starts its first track and returns once playback has started.
	 */
	static AudioPlayer playing(AudioTrack... tracks) {
		AudioPlayer player = AudioPlayer.getInstance();
		player.setPlaylist(Arrays.asList(tracks));
		player.playIndex(0);
		waitStarted();
		return player;
	}

	static void waitStarted() {
		Waits.until(() -> AudioPlayer.getInstance().getState() == PlayerState.Started);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * DOWN and UP built with the same downTime form one gesture, and the real time between them is
	 * how long the button was held.
	 */
	private static void touch(View view, int action, long downTime) {
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void listenPlaysTheTrackOnTheNowPlayingScreenWithItsNotification() throws Exception {
		// Clears earlier requests so the callback check sees only plays from this test.
		ApiServer.clearReceived();
		NavigationHandler detail = (NavigationHandler) Handler.CreateHandler(JsonParser.parseString(read("stubs/data/feeds/structure.json")).getAsJsonObject());
		Activity activity = Robolectric.buildActivity(MediaDetailActivity.class, detail.getIntent(app)).setup().get();
		Waits.until(() -> activity.findViewById(R.id.detail_play_audio_button_action_main) != null);

		// The main action starts playback and also opens NowPlayingActivity.
		activity.findViewById(R.id.detail_play_audio_button_action_main).performClick();
		waitStarted();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(NowPlayingActivity.class.getName(), open.getComponent().getClassName());
		View screen = Robolectric.buildActivity(NowPlayingActivity.class, open).setup().get().findViewById(android.R.id.content);
		assertEquals("Grace in the Storm", text(screen, R.id.now_playing_title));
		assertEquals("Pastor Daniel Reyes", text(screen, R.id.now_playing_subtitle));
		// Without the downloads flag the downloads list stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.now_playing_downloads).getVisibility());

		// the started service posts the ongoing notification with the track's texts
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// The notification is posted under the id R.string.audio_service_started.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.audio_service_started);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The notification's RemoteViews are applied to real views so their texts can be read.
		View views = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("Grace in the Storm", text(views, R.id.track_title));
		assertEquals("Pastor Daniel Reyes", text(views, R.id.track_subtitle));
		// the first progress tick reports the play to the callback url
		Waits.until(() -> !ApiServer.received("/callback/play/track").isEmpty());
	}

	@Test
	public void nowPlayingControlsDriveThePlayer() throws Exception {
		AudioPlayer player = playing(track("one"), track("two"));
		View screen = Robolectric.buildActivity(NowPlayingActivity.class, AudioHandler.createHandlerForLoadedAudio().getIntent(app)).setup().get().findViewById(android.R.id.content);
		View next = screen.findViewById(R.id.now_playing_next);

		long down = SystemClock.uptimeMillis();
		// DOWN and UP with no looper time between them count as a tap, which skips to the next
		// track.
		touch(next, MotionEvent.ACTION_DOWN, down);
		touch(next, MotionEvent.ACTION_UP, down);
		waitStarted();
		assertEquals(1, player.getTrackIndex());
		assertEquals("two", text(screen, R.id.now_playing_title));

		// holding scans forward by growing steps; letting go ends the scan and plays on
		player.onBufferingUpdate(player.mediaPlayer, 100);
		down = SystemClock.uptimeMillis();
		touch(next, MotionEvent.ACTION_DOWN, down);
		// 800 ms of main-looper time while held lets the scan's posted steps run. On release the
		// index stays 1 and the position is past 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(next, MotionEvent.ACTION_UP, down);
		waitStarted();
		assertEquals(1, player.getTrackIndex());
		assertTrue(player.getPosition() > 3000);

		// Play toggles to Paused, repeat moves from none to all and relabels its button, and
		// shuffle turns on.
		screen.findViewById(R.id.now_playing_play).performClick();
		assertEquals(PlayerState.Paused, player.getState());
		screen.findViewById(R.id.now_playing_repeat).performClick();
		assertEquals(AudioPlayer.RepeatMode.REPEAT_ALL, player.getRepeatMode());
		assertEquals(app.getString(R.string.now_playing_repeat_all), text(screen, R.id.now_playing_repeat));
		screen.findViewById(R.id.now_playing_shuffle).performClick();
		assertTrue(player.isShuffleEnabled());
	}

	@Test
	public void nextAndPreviousFollowRepeatAndShuffle() throws Exception {
		AudioPlayer player = playing(track("one"), track("two"), track("three"));
		// Previous on the first track stays at index 0.
		player.playPrevious();
		assertEquals(0, player.getTrackIndex());
		player.playNext();
		waitStarted();
		player.playNext();
		waitStarted();
		// No waitStarted follows this call, because at the last track with no repeat nothing new
		// starts.
		player.playNext();
		assertEquals("repeat none stops at the last track", 2, player.getTrackIndex());

		// Repeat cycles none, all, one and back to none, as the following three steps show.
		player.cycleRepeatMode();
		player.playNext();
		waitStarted();
		assertEquals("repeat all wraps around", 0, player.getTrackIndex());
		player.cycleRepeatMode();
		player.playNext();
		waitStarted();
		assertEquals("repeat one stays", 0, player.getTrackIndex());
		player.cycleRepeatMode();
		assertEquals(AudioPlayer.RepeatMode.REPEAT_NONE, player.getRepeatMode());

		// shuffle starts from the current track and visits each other one once
		player.setShuffleEnabled(true);
		Set<Integer> order = new HashSet<>(Arrays.asList(player.getTrackIndex()));
		player.playNext();
		waitStarted();
		int second = player.getTrackIndex();
		order.add(second);
		player.playNext();
		waitStarted();
		order.add(player.getTrackIndex());
		assertEquals(3, order.size());
		// Once every track has been visited there is no next, and previous returns to the second
		// track visited rather than to index minus one.
		assertFalse(player.hasNext());
		player.playPrevious();
		assertEquals(second, player.getTrackIndex());
		waitStarted();
	}

	/**
	 * With shuffle on and repeat at all and then one, next on an empty playlist leaves no current
	 * track.
	 */
	@Test
	public void nextOnAnEmptyPlaylistWithShuffleAndRepeatPlaysNothing() throws Exception {
		AudioPlayer player = AudioPlayer.getInstance();
		player.setShuffleEnabled(true);
		player.cycleRepeatMode();
		player.playNext();
		player.cycleRepeatMode();
		player.playNext();
		assertNull(player.getCurrentTrack());
	}

	@Test
	public void savedPositionIsResumedUnlessPlayedToTheEnd() throws Exception {
		// A saved position of 30000 ms makes playback start at or after 30 seconds.
		AudioTrack track = track("saved");
		track.lastPlayedPosition = 30000;
		AudioPlayer.getInstance().play(track);
		waitStarted();
		assertTrue(AudioPlayer.getInstance().getPosition() >= 30000);

		AudioTrack current = AudioPlayer.getInstance().getCurrentTrack();
		// duration is in seconds and position in milliseconds, so 119000 of 120 s is about 99% and
		// on completion the saved position resets to 0.
		current.duration = 120;
		current.lastPlayedPosition = 119000;
		shadowOf(AudioPlayer.getInstance().mediaPlayer).invokeCompletionListener();
		assertEquals("past 98% the track starts over next time", 0, current.lastPlayedPosition);
	}

	@Test
	public void pauseWhilePreparingStopsOncePreparedAndPlayStartsAgain() throws Exception {
		AudioPlayer player = AudioPlayer.getInstance();
		player.setPlaylist(Arrays.asList(track("slow")));
		// playIndex returns while still Preparing. A pause then makes the player stop when
		// preparation finishes on the main looper, instead of starting.
		player.playIndex(0);
		assertEquals(PlayerState.Preparing, player.getState());
		AudioPlayer.pausePlayer();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerState.Stopped, player.getState());

		// Toggling from Stopped prepares and starts the track again.
		player.togglePlayPause();
		waitStarted();
	}

	@Test
	public void releaseAfterAnErrorGivesUpFocusSoTheNextPlayerAsksAgain() throws Exception {
		ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
		AudioPlayer player = playing(track("one"));
		// The focus listener of the player's request is kept, so it can be compared with the
		// abandoned one and with the next player's.
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		shadowOf(player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AudioPlayer.releaseInstance();
		assertSame(focus, audio.getLastAbandonedAudioFocusListener());

		playing(track("two"));
		assertNotSame(focus, audio.getLastAudioFocusRequest().listener);
	}

	@Test
	public void secondServerDiedErrorDropsTheTrack() throws Exception {
		AudioPlayer player = playing(track("broken"), track("next"));
		// The first SERVER_DIED error restarts the same track.
		shadowOf(player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		waitStarted();
		assertEquals("the first error retries the track", "broken", player.getCurrentTrack().title);

		// A second SERVER_DIED error removes the track from the playlist and starts the next one.
		shadowOf(player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		waitStarted();
		assertEquals(1, player.getPlaylist().size());
		assertEquals("next", player.getCurrentTrack().title);
	}

	@Test
	public void nowPlayingIsRestoredForItsSiteButNotAFinishedSingleTrack() throws Exception {
		AudioPlayer player = playing(track("one"), track("two"));
		player.playNext();
		waitStarted();
		// Releasing saves the playlist and current index, and the next getInstance restores them.
		release();
		player = AudioPlayer.getInstance();
		assertEquals(2, player.getPlaylist().size());
		assertEquals("two", player.getCurrentTrack().title);

		release();
		// Saved state is looked up by site id, so another id finds nothing; the id is then set
		// back to 1001 for the rest of the test.
		AppPreferences.getCurrent().getSettings().put("site_id", "2002");
		assertNull("another site has its own state", AudioPlayer.getInstance().getCurrentTrack());
		AppPreferences.getCurrent().getSettings().put("site_id", "1001");

		release();
		player = AudioPlayer.getInstance();
		player.play(track("single"));
		waitStarted();
		// A single track played to completion is not restored by the next player.
		shadowOf(player.mediaPlayer).invokeCompletionListener();
		assertEquals(PlayerState.PlaybackCompleted, player.getState());
		AudioPlayer.releaseInstance();
		assertNull(AudioPlayer.getInstance().getCurrentTrack());
	}

	@Test
	public void mediaButtonIntentsReachThePlayer() throws Exception {
		AudioPlayer player = playing(track("one"), track("two"));
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(PlayerState.Paused, player.getState());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		waitStarted();

		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitStarted();
		assertEquals(1, player.getTrackIndex());
		press(KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals(PlayerState.Stopped, player.getState());
	}

	/** A media button as the notification's buttons send it, to the receiver named in the manifest. */
	private void press(int keyCode) {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, AudioIntentReceiver.class));
		app.sendBroadcast(button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		// Idling the main looper delivers the broadcast before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
