/*
 * Checks play tracking by playing a 305-second stub track under an app whose setup names a
 * callback url. The player is bound to a service set up here, and the main looper is idled past
 * the track's end so the progress timer runs. The test expects exactly one track report, carrying
 * the track's sapId, and position reports whose segmentLog grows from [0] to [0,1] once playback
 * passes 300 seconds. It then releases the player and clears the current preferences.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.util.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayTrackingThroughPlayerTest {

	private static final String AUDIO = "https://api1.appservice.example/media/sermon.mp3";

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Test
	public void playingPastAFiveMinuteBoundarySendsTrackThenPositions() throws Exception {
		AppPreferences prefs = AppPreferences.forAppKey("PLAYER_TRACKING_APP");
		// The callback url is under /callback/player/, so the track and position reports arrive at
		// play/track and play/position below it.
		prefs.loadSetup("{\"structure_url\":\"x\",\"site_id\":\"77\",\"callback_url\":\"https://api1.appservice.example/callback/player/\"}");
		AppPreferences.setCurrent(prefs);
		Application app = RuntimeEnvironment.getApplication();
		// Here the service is set up before the player binds to it.
		AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(new Intent()));
		// Media info of 305000 ms is registered only for this track's url.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(305000, 0));

		AudioTrack track = new AudioTrack();
		track.audioUrl = new URL(AUDIO);
		track.sapId = "sap-player";
		AudioPlayer player = AudioPlayer.getInstance();
		player.play(track);
		// 310 s of main-looper time covers the whole 305 s track and crosses the 300 s boundary.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(310));

		// Waits for both position reports, since they reach the stub server asynchronously.
		Waits.until(() -> ApiServer.received("/callback/player/play/position").size() == 2);
		List<String> tracks = ApiServer.received("/callback/player/play/track");
		assertEquals(1, tracks.size());
		assertTrue(tracks.get(0), tracks.get(0).contains("sap-player"));
		List<String> positions = ApiServer.received("/callback/player/play/position");
		assertTrue(positions.toString(), positions.stream().anyMatch(p -> p.contains("\"segmentLog\":[0]")));
		assertTrue(positions.toString(), positions.stream().anyMatch(p -> p.contains("\"segmentLog\":[0,1]")));
		// Releasing the player and clearing the current preferences keeps this app's setup from
		// leaking into later tests.
		AudioPlayer.releaseInstance();
		AppPreferences.setCurrent(null);
	}
}
