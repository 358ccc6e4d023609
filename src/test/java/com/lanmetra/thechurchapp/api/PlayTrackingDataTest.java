/*
 * Robolectric tests of PlayTrackingData. When the current app's setup has a callback_url, a track
 * post, position posts and event posts reach paths under that url's play/. When the setup has no
 * callback_url, nothing is queued even while offline. The uploader is rebuilt before and after
 * each test, so no queued item carries over.
 */
package com.lanmetra.thechurchapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.audio.AudioTrack;
import com.lanmetra.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayTrackingDataTest {

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void freshStart() throws Exception {
		AsyncDataUploaderTest.restart();
	}

	@After
	public void leaveNoCurrentApp() throws Exception {
		AsyncDataUploaderTest.restart();
		AppPreferences.setCurrent(null);
	}

	private static AudioTrack track() throws Exception {
		AudioTrack track = new AudioTrack();
		// The url and sapId are what the track post must carry, as checked below.
		track.audioUrl = new URL("https://api1.appservice.example/media/sermon.mp3");
		track.sapId = "sap-7";
		return track;
	}

	private static void callbackUrl(String appKey, String url) throws Exception {
		AppPreferences prefs = AppPreferences.forAppKey(appKey);
		// Without a url, the setup has no callback_url key at all.
		prefs.loadSetup(url == null ? "{\"structure_url\":\"x\"}" : "{\"structure_url\":\"x\",\"callback_url\":\"" + url + "\"}");
		AppPreferences.setCurrent(prefs);
	}

	@Test
	public void trackOnceThenPositionPerSegmentAndEventsWithPosition() throws Exception {
		callbackUrl("TRACKING_APP", "https://api1.appservice.example/callback/rules/");
		PlayTrackingData data = new PlayTrackingData(track());
		// The positions bracket 300000, which gives two position posts: segmentLog [0] for the
		// first segment, then [0,1] once 300000 is reached.
		for (long position : new long[] { 0, 1000, 299999, 300000, 310000 })
			data.trackPlayPosition(position);
		data.trackEvent(PlayTrackingData.EVENT_PAUSE, 310000);

		Waits.until(() -> ApiServer.received("/callback/rules/play/position").size() == 2
				&& ApiServer.received("/callback/rules/play/event").size() == 1);
		// settle lets any extra track post land, so the count of one is checked after late
		// arrivals.
		AsyncDataUploaderTest.settle();
		List<String> track = ApiServer.received("/callback/rules/play/track");
		assertEquals(1, track.size());
		assertTrue(track.get(0), track.get(0).contains("\"sapid\":\"sap-7\"") && track.get(0).contains("sermon.mp3"));
		List<String> positions = ApiServer.received("/callback/rules/play/position");
		assertTrue(positions.toString(), positions.stream().anyMatch(p -> p.contains("\"segmentLog\":[0]")));
		assertTrue(positions.toString(), positions.stream().anyMatch(p -> p.contains("\"segmentLog\":[0,1]")));
		String event = ApiServer.received("/callback/rules/play/event").get(0);
		assertTrue(event, event.contains("\"event\":\"pause\"") && event.contains("\"position\":310000"));
	}

	@Test
	public void nothingIsSentWithoutCallbackUrl() throws Exception {
		// While offline, anything sent would stay in the queue, where it can be counted.
		AsyncDataUploaderTest.online(false);   // keyed posts would wait in the queue
		callbackUrl("NO_CALLBACK_APP", null);
		PlayTrackingData data = new PlayTrackingData(track());
		data.trackPlayPosition(0);
		data.trackEvent(PlayTrackingData.EVENT_PLAY, 0);
		// Neither the position nor the event left a queued item, because no callback_url was set.
		assertTrue(AsyncDataUploaderTest.queued().isEmpty());

		callbackUrl("OFFLINE_TRACKING_APP", "https://api1.appservice.example/callback/offline/");
		new PlayTrackingData(track()).trackPlayPosition(0);
		// Once a callback_url is set, the same offline position call queues two posts.
		assertEquals(2, AsyncDataUploaderTest.queued().size());   // play/track and play/position
	}
}
