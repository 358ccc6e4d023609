/*
 * Robolectric tests of LocalCache against the stub API server. A setup JSON names a cache manifest
 * URL and its expected MD5, and the test's AppPreferences, made current first, loads it. The tests
 * then check what reaches SetupDelegate and what LocalCache serves by key as a file, colour or
 * bitmap. Downloads run in the background, so tests wait either on delegate callbacks or on
 * drainDownloads.
 */
package com.lanmetra.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.api.FeedListener;
import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.async.Downloader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

	/**
	 * Base URL on the stub server for the manifests and the files they list.
	 */
	private static final String CACHE = "https://api1.appservice.example/cache/";

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@After
	public void leaveNoCurrentApp() {
		// Clears the current preferences so no test starts with another test's app as current.
		AppPreferences.setCurrent(null);
	}

	static class Delegate implements SetupDelegate {
		/**
		 * One entry per onLocalCacheActivated call, so a test can check both how many calls came
		 * and their values.
		 */
		final List<Boolean> activations = new ArrayList<>();
		String structure;
		public void onStructureLoaded(String url) { structure = url; }
		/**
		 * Any setup error fails the test, by throwing from whichever thread reports it.
		 */
		public void onError(Exception e) { throw new AssertionError(e); }
		public void onLocalCacheActivated(boolean activated) { activations.add(activated); }
	}

	static class Feed implements FeedListener {
		/**
		 * Holds the last result only; nothing is cleared between loads, so each check reads the
		 * outcome of the latest call.
		 */
		String text;
		Exception error;
		public void FeedLoaded(String feed) { text = feed; }
		public void FeedLoadError(Exception e) { error = e; }
	}

	/** Waits until the sequential downloader has answered everything queued so far. */
	private static void drainDownloads() throws Exception {
		// A sentinel answer means all earlier queued jobs are answered. A second round covers
		// downloads queued while the first ran, such as files listed by a manifest that just
		// arrived. Both success and failure count as an answer.
		for (int i = 0; i < 2; i++) {
			final boolean[] done = {false};
			File target = File.createTempFile("sentinel", ".txt");
			Downloader.download(CACHE + "outside.txt", null, new Downloader.DownloadListener() {
				public boolean shouldBeginDownload(String url, String destination, Object key) { return true; }
				public void onProgressChanged(String url, Object key, long done, long total, long rate) { }
				public void onDownloadComplete(byte[] bytes, String url, String destination, Object key) { done[0] = true; }
				public void onDownloadFailed(String url, String reason, Object key) { done[0] = true; }
			}, target.getPath());
			Waits.until(() -> done[0]);
		}
	}

	private static String read(String file) throws Exception {
		// Expected content is read from stubs/data/cache, relative to the working directory of the
		// test run.
		return new String(Files.readAllBytes(new File("stubs/data/cache/" + file).toPath()));
	}

	private static AppPreferences loadSetup(String appKey, String manifest, String hash, Delegate delegate) throws Exception {
		AppPreferences prefs = AppPreferences.forAppKey(appKey);
		AppPreferences.setCurrent(prefs);
		prefs.getLocalCache().setDelegate(delegate);
		// For example, manifest "cache.json" gives a localcache_url of CACHE followed by
		// "cache.json"; structure_url is a placeholder the cache tests don't follow.
		prefs.loadSetup(String.format("{\"structure_url\":\"x\",\"localcache_url\":\"%s%s\",\"localcache_hash\":\"%s\"}", CACHE, manifest, hash));
		return prefs;
	}

	@Test
	public void setupActivatesCacheServingFileColourAndBitmap() throws Exception {
		Delegate delegate = new Delegate();
		ApiClient.getInstance().requestSetup("CACHE_APP", delegate);
		Waits.until(() -> delegate.structure != null);
		// Before activation the colour comes from the default in assets; after it, the active
		// cache's value wins.
		assertEquals(Color.parseColor("#1565C0"), (int) LocalCache.getCachedColor("accent_color"));  // default, from assets

		Waits.until(() -> !delegate.activations.isEmpty());
		// Exactly one activation, and it succeeded.
		assertEquals(List.of(true), delegate.activations);
		assertEquals(Color.parseColor("#C62828"), (int) LocalCache.getCachedColor("accent_color"));  // active wins

		Feed feed = new Feed();
		ApiClient.getInstance().loadCachedFeed("welcome_feed", null, feed);
		assertEquals(read("welcome.json"), feed.text);

		Bitmap logo = LocalCache.getCachedBitmap("logo", 64);
		assertEquals(64, logo.getWidth());
		// Asked for a width of 64, the bitmap keeps the image's proportions, which here gives a
		// height of 32.
		assertEquals(32, logo.getHeight());

		ApiClient.getInstance().loadCachedFeed("missing_feed", null, feed);
		// An unknown key reports an error that names the file, and a null key reports one that
		// names the key.
		assertTrue(feed.error.getMessage().contains("file"));
		ApiClient.getInstance().loadCachedFeed(null, null, feed);
		assertTrue(feed.error.getMessage().contains("key"));
	}

	@Test
	public void manifestWithWrongMd5IsIgnored() throws Exception {
		Delegate delegate = new Delegate();
		// A hash that does not match the manifest, so after the downloads settle there must be no
		// activation, no served file and no file written under its cache name.
		loadSetup("CACHE_BAD_MD5", "cache.json", "0123456789abcdef0123456789abcdef", delegate);
		drainDownloads();

		assertTrue(delegate.activations.isEmpty());
		assertNull(LocalCache.getCachedFile("welcome_feed"));
		assertFalse(new File(Downloader.getDirectory(LocalCache.class), "welcome_feed_6770ca4353fd39316528bdd1aab3f123").exists());
	}

	@Test
	public void activeHashWhoseManifestIsLostKeepsTheCacheFiles() throws Exception {
		// only the build's own key cleans its cache folder
		String hash = "fedcba9876543210fedcba9876543210";
		// Marks this hash as already active for the key before setup loads the same hash.
		TheChurchApp.getPreferences().edit().putString("localCacheHashActive_APP_KEY_PLACEHOLDER", hash).commit();
		File kept = new File(Downloader.getDirectory(LocalCache.class), "kept_file");
		Files.write(kept.toPath(), "kept".getBytes());
		loadSetup("APP_KEY_PLACEHOLDER", "cache.json", hash, new Delegate());
		assertTrue(kept.exists());
	}

	@Test
	public void otherTypeIsAMissAndKeyOutsideTheFolderIsRejected() throws Exception {
		Delegate delegate = new Delegate();
		// The hash is computed from the manifest itself, so this setup activates.
		loadSetup("CACHE_OUTSIDE", "outside.json", LocalCache.md5Hash(read("outside.json").getBytes()), delegate);
		Waits.until(() -> !delegate.activations.isEmpty());

		assertEquals(Color.parseColor("#6A1B9A"), (int) LocalCache.getCachedColor("outside_color"));
		// outside_color is served as a colour, but asking for it as a file or bitmap gives null.
		assertNull(LocalCache.getCachedFile("outside_color"));
		assertNull(LocalCache.getCachedBitmap("outside_color", 64));

		// A path one level above the cache folder. It must not exist after downloads settle, and a
		// file planted there must still not be served for the key "../outside".
		File outside = new File(Downloader.getDirectory(LocalCache.class), "../outside_c20e4cadb22a9940811171c21f086ae2");
		drainDownloads();
		assertFalse(outside.exists());   // never downloaded there
		Files.write(outside.toPath(), "planted".getBytes());
		assertNull(LocalCache.getCachedFile("../outside"));
		assertNull(LocalCache.getCachedColor("../outside"));
	}
}
