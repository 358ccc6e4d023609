/*
 * Tests audio downloads end to end against the stub server. The media detail's cap button queues a
 * track in AudioDownloadManager, which saves the audio and its art into app storage, keeps the
 * library in preferences, and backs the downloads list in NowPlayingActivity. Before each test,
 * the player is reset through AudioPlayerTest.freshPlayer and the library is emptied; after each
 * test, the player singleton is released. Further tests cover AudioTrack and PlaylistCodec round
 * trips, failed downloads, deletion from the list, and the toast shown when storage cannot be
 * used.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.common.Handler;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {
	/**
	 * A media url the stub server answers with a real file, so the download completes.
	 */
	private static final String SERMON = "https://api1.appservice.example/media/sermon.mp3";
	private Application app;

	@BeforeClass
	public static void startServer() {
		ApiServer.start();
	}

	/**
	 * purgeDeleted removes tracks marked DELETED, so marking every remaining track first empties
	 * the library left by earlier tests.
	 */
	@Before
	public void emptyLibrary() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AudioPlayerTest.freshPlayer(app);
		for (AudioTrack track : AudioDownloadManager.getTracks())
			track.downloadState = AudioTrack.DownloadState.DELETED;
		AudioDownloadManager.purgeDeleted();
	}

	/**
	 * Stopping before releasing lets the next test's freshPlayer bind a new player to its own
	 * service.
	 */
	@After
	public void release() {
		AudioPlayer.getInstance().stopPlayback();
		AudioPlayer.releaseInstance();
	}

	/**
	 * Opens the media detail of the structure feed's root handler. The wait is for the cap button,
	 * which exists only after the feed has been laid out.
	 */
	private Activity detail() throws Exception {
		NavigationHandler handler = (NavigationHandler) Handler.CreateHandler(JsonParser.parseString(AudioPlayerTest.read("stubs/data/feeds/structure.json")).getAsJsonObject());
		Activity activity = Robolectric.buildActivity(MediaDetailActivity.class, handler.getIntent(app)).setup().get();
		Waits.until(() -> activity.findViewById(R.id.detail_play_audio_button_action_cap) != null);
		return activity;
	}

	/**
	 * Robolectric records the resource a drawable was created from, which tells the download,
	 * downloading and downloaded icons apart.
	 */
	private static int icon(Activity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.detail_play_audio_icon_download)).getBackground()).getCreatedFromResId();
	}

	/**
	 * navigateToDownloads makes NowPlayingActivity show the downloads list for the loaded audio.
	 */
	private ListView downloadsList() {
		AudioHandler handler = AudioHandler.createHandlerForLoadedAudio();
		handler.navigateToDownloads = true;
		return Robolectric.buildActivity(NowPlayingActivity.class, handler.getIntent(app)).setup().get().findViewById(R.id.now_playing_downloads);
	}

	/**
	 * Builds a fresh row view from the adapter for the position, instead of reading laid-out
	 * children.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void capDownloadsTheTrackWhichThenPlaysFromItsFileInTheDownloadsList() throws Exception {
		Activity activity = detail();
		assertEquals(R.drawable.icon_button_download, icon(activity));

		// The first tap queues the track, which is at once pending with the downloading icon and
		// has its sharing key stored in preferences.
		activity.findViewById(R.id.detail_play_audio_button_action_cap).performClick();
		AudioTrack track = AudioDownloadManager.getTracks().get(0);
		assertEquals(AudioTrack.DownloadState.DOWNLOAD_PENDING, track.downloadState);
		assertEquals(R.drawable.icon_button_downloading_mediadetail, icon(activity));
		assertTrue(TheChurchApp.getPreferences().contains(AudioDownloadManager.sharingKey(track)));
		// The wait also needs the album art saved locally, so both files are in place before the
		// downloaded icon is checked.
		Waits.until(() -> track.downloadState == AudioTrack.DownloadState.DOWNLOAD_COMPLETE && track.albumArtFilePath != null);
		assertEquals(R.drawable.icon_button_downloaded_mediadetail, icon(activity));
		// The saved file has exactly the size of the stub media file the server sent.
		assertEquals(Files.size(Paths.get("stubs/data/media/sermon.mp3")), new File(track.downloadedFilePath).length());

		// a second tap opens the downloads list instead of queueing the track again
		activity.findViewById(R.id.detail_play_audio_button_action_cap).performClick();
		assertEquals(1, AudioDownloadManager.getTracks().size());
		NowPlayingActivity opened = Robolectric.buildActivity(NowPlayingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = opened.findViewById(R.id.now_playing_downloads);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Grace in the Storm", rowText(list, 0, R.id.download_title));
		assertEquals("Downloaded", rowText(list, 0, R.id.download_state));

		// Tapping a downloaded row plays it from its local path, not from its url.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AudioPlayerTest.waitStarted();
		AudioPlayer player = AudioPlayer.getInstance();
		assertEquals(track.downloadedFilePath, player.getCurrentTrack().getAudioSource());
		assertEquals("a local file counts as fully buffered", 100, player.getBufferedPercent());
	}

	@Test
	public void trackSurvivesSerializationAndNeedsItsRows() throws Exception {
		AudioTrack track = AudioPlayerTest.track("sermon");
		// Ampersand and angle brackets check that markup characters survive the serialized form.
		track.artist = "Pastor & <Co>";
		track.alternativeRows = Arrays.asList("Series: Anchored", "Mark 4:35-41");
		track.albumArtUrl = new URL("https://api1.appservice.example/images/artwork-640.png");
		track.downloadedFilePath = "/data/AudioTrack/sermon.mp3";
		track.duration = 125.0;
		track.lastPlayedPosition = 4000;
		track.downloadable = false;
		track.downloadState = AudioTrack.DownloadState.DOWNLOAD_COMPLETE;
		track.sapId = "sap-1";

		List<AudioTrack> back = PlaylistCodec.decode(PlaylistCodec.encode(new ArrayList<>(Arrays.asList(track))));
		AudioTrack copy = back.get(0);
		assertEquals("sermon", copy.title);
		assertEquals("Pastor & <Co>", copy.artist);
		assertEquals(track.alternativeRows, copy.alternativeRows);
		assertEquals(track.audioUrl, copy.audioUrl);
		assertEquals(track.albumArtUrl, copy.albumArtUrl);
		assertNull("an empty path reads back as none, so the art comes from its url", copy.albumArtFilePath);
		assertEquals(track.albumArtUrl.toString(), copy.getAlbumArtSource());
		assertEquals(track.downloadedFilePath, copy.downloadedFilePath);
		assertEquals(125.0, copy.duration, 0);
		assertEquals(4000, copy.lastPlayedPosition);
		assertFalse(copy.downloadable);
		assertEquals(AudioTrack.DownloadState.DOWNLOAD_COMPLETE, copy.downloadState);
		assertEquals("sap-1", copy.sapId);

		// Removing the alternativeRows element makes deserialize return null, so a track without
		// rows is rejected.
		String withoutRows = AudioTrack.serialize(track).replaceAll("<alternativeRows>.*</alternativeRows>", "");
		assertNull(AudioTrack.deserialize(withoutRows));
	}

	@Test
	public void failedDownloadIsMarkedAndCanBeRemoved() throws Exception {
		// No stub file exists for "missing", so its download ends in DOWNLOAD_FAILED.
		AudioTrack track = AudioPlayerTest.track("missing");
		track.downloadState = AudioTrack.DownloadState.ONLINE_FILE;
		AudioDownloadManager.enqueueDownload(track);
		// the library is kept in preferences from the moment the track is queued
		String saved = TheChurchApp.getPreferences().getString("AudioTrackDownloadManager", null);
		// The saved value is Base64 of the codec's text, and decoding it yields the queued track.
		assertEquals("missing", PlaylistCodec.decode(new String(Base64.decode(saved, 0))).get(0).title);
		Waits.until(() -> track.downloadState == AudioTrack.DownloadState.DOWNLOAD_FAILED);
		assertEquals("Download failed", rowText(downloadsList(), 0, R.id.download_state));

		// Removing the failed download empties the library and returns the track to ONLINE_FILE.
		AudioDownloadManager.removeDownload(track, false);
		assertTrue(AudioDownloadManager.getTracks().isEmpty());
		assertEquals(AudioTrack.DownloadState.ONLINE_FILE, track.downloadState);
	}

	@Test
	public void deletingFromTheListRemovesTheFiles() throws Exception {
		AudioTrack track = new AudioTrack();
		track.title = "Grace in the Storm";
		track.setAudioUrl(new URL(SERMON));
		track.downloadState = AudioTrack.DownloadState.ONLINE_FILE;
		AudioDownloadManager.enqueueDownload(track);
		Waits.until(() -> track.downloadState == AudioTrack.DownloadState.DOWNLOAD_COMPLETE);
		File file = new File(track.downloadedFilePath);
		assertTrue(file.exists());

		ListView list = downloadsList();
		// The row's delete button removes the file and the library entry, and the adapter drops
		// the row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.download_delete).performClick();
		assertFalse(file.exists());
		assertTrue(AudioDownloadManager.getTracks().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		// getLocalTrack still returns a track for this audio once it is unlisted, now marked
		// ONLINE_FILE.
		assertEquals(AudioTrack.DownloadState.ONLINE_FILE, AudioDownloadManager.getLocalTrack(track).downloadState);
	}

	@Test
	public void withoutStorageTheCapOnlyShowsAToast() throws Exception {
		// the files directory becomes a link to nowhere, so there is no storage to download into
		File files = app.getFilesDir();
		// The real files directory is deleted and a dangling symbolic link takes its place. The
		// finally block removes the link even if the click throws.
		Files.delete(files.toPath());
		Files.createSymbolicLink(files.toPath(), Paths.get("/nonexistent/files"));
		try {
			detail().findViewById(R.id.detail_play_audio_button_action_cap).performClick();
		} finally {
			Files.delete(files.toPath());
		}
		// The toast message embeds the track title in double quotes.
		assertEquals(app.getString(R.string.audioTrackUnableToDownload, "\"Grace in the Storm\""), ShadowToast.getTextOfLatestToast());
		assertTrue(AudioDownloadManager.getTracks().isEmpty());
	}
}
