/*
 * Robolectric tests of AsyncDataUploader's queue, which is kept as JSON under "AsyncDataQueue" in
 * the app preferences. Each test starts with a rebuilt uploader and the network online, and
 * connectivity is switched through the shadow ConnectivityManager. ApiServer records what reaches
 * each upload path. The tests cover a queued upload surviving a restart and going out on app
 * setup, only the newest keyed item being kept while keyless ones are dropped offline, and a
 * failed send coming back to the queue until no retries are left.
 */
package com.lanmetra.thechurchapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncDataUploaderTest {

	private static final String BASE = "https://api1.appservice.example/callback/uploads/";

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void freshStart() throws Exception {
		restart();
		online(true);
	}

	@After
	public void dropQueue() throws Exception {
		// Rebuilding after each test keeps this class's uploader from reaching the next class.
		restart();
	}

	/** A new process: the uploader is rebuilt from the preferences. */
	static void restart() throws Exception {
		Field instance = AsyncDataUploader.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static List<AsyncDataUploader.UploadItem> queued() {
		String json = TheChurchApp.getPreferences().getString("AsyncDataQueue", "[]");
		// Reads the stored queue directly, so the checks see what a new process would load.
		return new Gson().fromJson(json, new TypeToken<ArrayList<AsyncDataUploader.UploadItem>>(){}.getType());
	}

	/** Lets in-flight posts land before checking that nothing more arrived. */
	static void settle() throws Exception {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineQueueSurvivesRestartAndIsSentOnAppSetup() throws Exception {
		online(false);
		// While offline, a keyed upload is stored in the queue instead of being sent.
		AsyncDataUploader.upload(BASE + "restart", "{\"n\":1}", "restart", 0);
		assertEquals(1, queued().size());

		restart();
		online(true);
		// Only app setup sends the reloaded queue here; the restart alone does not.
		TheChurchApp.onAppSetup();
		Waits.until(() -> ApiServer.received("/callback/uploads/restart").size() == 1);
		assertEquals("{\"n\":1}", ApiServer.received("/callback/uploads/restart").get(0));
		assertEquals(0, queued().size());
	}

	@Test
	public void keyedUploadsKeepTheNewestAndKeylessOnesAreDroppedOffline() throws Exception {
		online(false);
		AsyncDataUploader.upload(BASE + "keyed", "old", "k", 0);
		// The sleep makes the second upload with key k come strictly after the first.
		Thread.sleep(5);
		AsyncDataUploader.upload(BASE + "keyed", "new", "k", 0);
		AsyncDataUploader.UploadItem older = new AsyncDataUploader.UploadItem(BASE + "keyed", "older", "k", 0);
		// Queued directly with key k, and as the assertion below shows, this item does not replace
		// "new".
		older.e = 1;
		AsyncDataUploader.getInstance().queueItem(older);
		AsyncDataUploader.upload(BASE + "keyed", "keyless", null, 0);
		AsyncDataUploader.upload(BASE + "online", "queued", "q", 0);
		// Two items remain, one for key k and one for key q, because the keyless upload was not
		// queued.
		assertEquals(2, queued().size());

		online(true);
		Thread.sleep(5);
		// The network is back, so this upload goes out at once.
		AsyncDataUploader.upload(BASE + "online", "fresh", "q", 0);   // sent at once, drops the queued "q"
		// Only key k's item is left after the fresh upload took key q's place.
		assertEquals(1, queued().size());
		AsyncDataUploader.transmitQueuedItems();
		Waits.until(() -> !ApiServer.received("/callback/uploads/keyed").isEmpty());
		settle();
		// Only "new" reaches the keyed path, and "old", "older" and the keyless body never arrive.
		assertEquals(List.of("new"), ApiServer.received("/callback/uploads/keyed"));
		assertEquals(List.of("fresh"), ApiServer.received("/callback/uploads/online"));
	}

	@Test
	public void failedSendGoesBackWithOneRetryFewerUntilNoneLeft() throws Exception {
		String refused = "https://api1.appservice.example/refused";   // the stand-in answers POST here with 405
		AsyncDataUploader.upload(refused, "x", "r", 2);
		// The refused first send puts the item back, and the wait ends once the single queued item
		// has d equal to 1.
		Waits.until(() -> queued().size() == 1 && queued().get(0).d == 1);

		AsyncDataUploader.transmitQueuedItems();
		// Sending takes the item out of the queue at once, and it reappears only after the send
		// fails.
		assertTrue(queued().isEmpty());
		Waits.until(() -> queued().size() == 1 && queued().get(0).d == 0);

		AsyncDataUploader.transmitQueuedItems();
		// settle gives the failing send time to finish, so the empty queue below holds after it.
		settle();
		// With d at 0, a failure does not put the item back, so the queue stays empty.
		assertTrue(queued().isEmpty());
	}
}
