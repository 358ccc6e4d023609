/*
 * Robolectric tests of inline and fullscreen video playback on the media detail screen. Before
 * each test, ShadowMediaPlayer is given a clip for VIDEO, the stub API server is running,
 * MainActivity is set up, and the MediaDetailActivity it starts is built; the test then takes that
 * screen's VideoHandler singleton. The helpers do what the system would do: surfaceCreated calls
 * the frame's SurfaceHolder callbacks, tap sends a touch to the frame, and idle advances the
 * paused main looper. The tests then check the play and controller state, the error retry path,
 * recreation of the screen, and the switch to VideoActivity and back, which must keep the same
 * handler and MediaPlayer.
 */
package com.lanmetra.thechurchapp.handlers.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * ShadowMediaPlayer looks up media info by data source, so the duration and rendering event
	 * registered in openDetail apply only to a player set to exactly this URL.
	 */
	private static final String VIDEO = "https://api1.appservice.example/media/sermon.mp4";

	/**
	 * Built again for each test and taken through pause, stop and destroy in closeDetail.
	 */
	private ActivityController<MediaDetailActivity> detail;
	/**
	 * Read again in rotatedDetailShowsItsVideoAgain, because a recreated screen can hold a
	 * different handler.
	 */
	private VideoHandler video;

	@BeforeClass
	public static void startServer() {
		ApiServer.start();
	}

	@Before
	public void openDetail() {
		// The clip lasts 125500 ms and prepares with no delay; 125.5 s shows as "02:05" on the
		// controller, with the half second dropped.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(125500, 0);
		// the first frame shows just after playback starts
		info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), info);

		Application app = RuntimeEnvironment.getApplication();
		// Without this reset, the wait below could see the previous test's handler and pass before
		// the new screen has made its own.
		VideoHandler.setInstance(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity starts the detail screen later, so the test polls the shadow application
		// until a started intent is queued, then builds the detail activity from that intent.
		Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		detail = Robolectric.buildActivity(MediaDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Waits.until(() -> VideoHandler.getInstance() != null);
		video = VideoHandler.getInstance();
	}

	@After
	public void closeDetail() {
		// Each test leaves its detail screen destroyed, so the next one starts from a new activity
		// and a new handler.
		detail.pause().stop().destroy();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What the system does when the surface of the frame is (re)made. */
	private static void surfaceCreated(Activity activity) {
		SurfaceView surface = activity.findViewById(R.id.video_surface);
		// The fake holder does not call its callbacks on its own, so each registered callback gets
		// surfaceCreated followed by surfaceChanged at 1280x720, in the order the system uses.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), 0, 1280, 720);
		}
	}

	private static void tap(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and no UP follows; the controller toggles in the tests below
		// show that the frame acts on this event by itself.
		activity.findViewById(R.id.video_frame).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static int imageOf(Activity activity, int id) {
		// getCreatedFromResId gives the resource id the button's drawable was loaded from, so
		// tests can compare it with R.drawable ids.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void playInline() {
		detail.get().findViewById(R.id.video_play).performClick();
		// the artwork fades, then the surface shows and the system makes it
		idle(600);
		surfaceCreated(detail.get());
		idle(100);
	}

	@Test
	public void playButtonPlaysTheVideoOnTheSurfaceWithItsController() {
		playInline();

		assertTrue(video.isPlaying());
		assertEquals(View.VISIBLE, visibility(detail.get(), R.id.video_surface));
		assertEquals(View.GONE, visibility(detail.get(), R.id.video_spinner));
		// INVISIBLE rather than GONE, so the play button still takes up its space in the layout.
		assertEquals(View.INVISIBLE, visibility(detail.get(), R.id.video_play));

		tap(detail.get());
		assertEquals(View.VISIBLE, visibility(detail.get(), R.id.video_controller));
		assertEquals(R.drawable.button_video_pause, imageOf(detail.get(), R.id.play_pause_button));
		assertEquals(R.drawable.button_video_fullscreen_enter, imageOf(detail.get(), R.id.fullscreen_button));
		assertEquals("02:05", ((TextView) detail.get().findViewById(R.id.end_time)).getText().toString());
		assertTrue(detail.get().findViewById(R.id.mediacontroller_seekbar).isEnabled());

		detail.get().findViewById(R.id.play_pause_button).performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.button_video_play, imageOf(detail.get(), R.id.play_pause_button));
	}

	@Test
	public void seekBarTouchedWithoutADragStaysPut() {
		playInline();
		idle(2000);
		int position = video.getCurrentPosition();
		SeekBar bar = detail.get().findViewById(R.id.mediacontroller_seekbar);
		// Start and stop of tracking with no progress change in between; the position must not
		// move back, and it may move forward by up to the 10 ms that elapse afterwards.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(10);
		assertTrue(video.getCurrentPosition() >= position);
	}

	@Test
	public void stoppedVideoStartsAgainAndItsAnalyticsEndWithThePlayer() throws Exception {
		playInline();
		// a start on a stopped player is an illegal state, as on a device
		shadowOf(video.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		video.stop();
		video.start();
		idle(100);
		assertTrue(video.isPlaying());

		video.destroyVideo();
		// analyticsTimer is private, so reflection reads it; destroyVideo must leave it null.
		Field timer = VideoHandler.class.getDeclaredField("analyticsTimer");
		timer.setAccessible(true);
		assertNull(timer.get(video));
	}

	@Test
	public void fullscreenOnlyVideoSurvivesItsScreenBeingRecreated() {
		// The handler is made directly from a type and URL, with no detail screen, and its intent
		// opens VideoActivity alone; recreate() then acts as a rotation.
		VideoHandler clip = (VideoHandler) NavigationHandler.CreateHandler("video", VIDEO);
		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, clip.getIntent(RuntimeEnvironment.getApplication())).setup();
		screen.recreate();
		assertNotNull(screen.get().findViewById(R.id.video_frame));
		screen.pause().stop().destroy();
	}

	@Test
	public void rotatedDetailShowsItsVideoAgain() {
		detail.recreate();
		Waits.until(() -> VideoHandler.getInstance() != null);
		video = VideoHandler.getInstance();
		playInline();
		assertTrue(video.isPlaying());
	}

	@Test
	public void fullscreenWorksAfterADetailOpenedAboveWasClosed() {
		android.widget.GridLayout buttons = detail.get().findViewById(R.id.detail_pre_buttons);
		// The buttons are filled in later; the third one must open another detail screen.
		Waits.until(() -> buttons.getChildCount() > 2);
		buttons.getChildAt(2).performClick();
		// The lifecycle calls follow Android's order: pause the old screen, create the new one,
		// stop the old one; then pause the new one, restart and resume the old one, and destroy
		// the new one.
		detail.pause();
		ActivityController<MediaDetailActivity> series = Robolectric.buildActivity(MediaDetailActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
		// Opening the second screen replaces the singleton. After that screen is destroyed, the
		// first screen's fullscreen button must still start VideoActivity.
		Waits.until(() -> VideoHandler.getInstance() != video);
		detail.stop();
		series.pause();
		detail.restart().resume();
		series.stop().destroy();

		playInline();
		tap(detail.get());
		detail.get().findViewById(R.id.fullscreen_button).performClick();
		assertEquals(VideoActivity.class.getName(), shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void controllerHidesAfterThreeSecondsOfPlayingAndATapToggles() {
		playInline();
		tap(detail.get());

		// The controller is still shown 2.9 s after the tap and hidden by 3.9 s. A tap while it is
		// shown hides it within 300 ms.
		idle(2900);
		assertEquals(View.VISIBLE, visibility(detail.get(), R.id.video_controller));
		idle(1000);
		assertEquals(View.INVISIBLE, visibility(detail.get(), R.id.video_controller));

		tap(detail.get());
		assertEquals(View.VISIBLE, visibility(detail.get(), R.id.video_controller));
		tap(detail.get());
		idle(300);
		assertEquals(View.INVISIBLE, visibility(detail.get(), R.id.video_controller));
	}

	@Test
	public void firstErrorReloadsSecondShowsTryAgainWhichStartsOver() {
		playInline();

		// The first server-died error does not show the error view; the handler reloads instead.
		shadowOf(video.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertFalse(video.isErrorActive());
		// the frame went back into its container, so the system makes the surface again
		surfaceCreated(detail.get());
		assertTrue(video.isVideoLoading());

		// A second error while reloading shows Try again and hides the surface; the button hides
		// the error view, and a new surface plays from the start.
		shadowOf(video.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertTrue(video.isErrorActive());
		assertEquals(View.VISIBLE, visibility(detail.get(), R.id.error_try_again));
		assertEquals(View.INVISIBLE, visibility(detail.get(), R.id.video_surface));

		detail.get().findViewById(R.id.try_again_button).performClick();
		assertEquals(View.GONE, visibility(detail.get(), R.id.error_try_again));
		surfaceCreated(detail.get());
		idle(100);
		assertFalse(video.isErrorActive());
		assertTrue(video.isPlaying());
	}

	@Test
	public void fullscreenShowsTheSameHandlerAndPlaybackAndBackReturnsToTheDetail() {
		playInline();
		MediaPlayer player = video.mediaPlayer;
		tap(detail.get());

		detail.get().findViewById(R.id.fullscreen_button).performClick();
		Intent intent = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		detail.pause();
		ActivityController<VideoActivity> fullscreen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		detail.stop();
		surfaceCreated(fullscreen.get());

		// Both screens use the same VideoHandler and the same MediaPlayer, so playback carries
		// over instead of starting a new player.
		assertSame(video, VideoHandler.getInstance());
		assertSame(player, video.mediaPlayer);
		assertTrue(video.isFullscreen());
		assertNotNull(fullscreen.get().findViewById(R.id.video_frame));
		assertEquals(R.drawable.button_video_fullscreen_exit, imageOf(fullscreen.get(), R.id.fullscreen_button));
		// playback paused for the switch and resumes on the new surface
		assertTrue(video.isPlaying());

		fullscreen.get().findViewById(R.id.fullscreen_button).performClick();
		// The exit button finishes VideoActivity; the lifecycle calls then return to the detail
		// screen in system order before the surface is made again.
		assertTrue(fullscreen.get().isFinishing());
		fullscreen.pause();
		detail.restart().resume();
		fullscreen.stop().destroy();
		surfaceCreated(detail.get());

		assertSame(video, VideoHandler.getInstance());
		assertSame(player, video.mediaPlayer);
		assertFalse(video.isFullscreen());
		assertNotNull(detail.get().findViewById(R.id.video_frame));
		assertEquals(R.drawable.button_video_fullscreen_enter, imageOf(detail.get(), R.id.fullscreen_button));
		assertTrue(video.isPlaying());
	}
}
