/*
 * Robolectric tests of the app start against the local ApiServer. The setup call is tried on host
 * api, then api1, then api2, and the tests read which hosts were tried from the "AppApi" log. One
 * test starts with the build's key and follows the start into the media detail screen for the
 * structure feed. The other starts with an unknown key and expects an error toast and no next
 * screen.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start: setup through the API hosts' failover, the structure feed and its first screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final Pattern SETUP_CALL = Pattern.compile("Making API setup call: https://([a-z0-9]+)\\.appservice\\.example/apps/([A-Z_]+)/");

	@BeforeClass
	public static void startServer() {
		ApiServer.start();
	}

	/** Each test starts with the API client as a new app start has it: at the first host. */
	@Before
	public void newApiClient() throws Exception {
		// Without this reset, an earlier test's failover would leave the client on a later host,
		// and the host lists asserted below would start there.
		Field instance = ApiClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static List<String> setupHosts(String appKey) {
		List<String> hosts = new ArrayList<>();
		// The log keeps entries in order, so the list gives the hosts in the order they were
		// tried, and setup calls for other keys are skipped.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppApi")) {
			Matcher m = SETUP_CALL.matcher(item.msg);
			if (m.find() && m.group(2).equals(appKey)) hosts.add(m.group(1));
		}
		return hosts;
	}

	@Test
	public void buildKeyFailsOverToApi1AndOpensTheStructuresMediaDetail() throws Exception {
		// The expected title is read from stubs/data/feeds/structure.json, so the assertion
		// follows that file's content.
		String title = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/feeds/structure.json")), "UTF-8"))
				.getAsJsonObject().get("title").getAsString();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A started activity marks the end of the start sequence.
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);

		// api is down, api1 answers the setup for the build's own key
		assertEquals(Arrays.asList("api", "api1"), setupHosts("APP_KEY_PLACEHOLDER"));
		// getNextStartedActivity takes the intent off the queue, while peek above left it there.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaDetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// The detail screen is built from the exact Intent that MainActivity sent, so it gets the
		// extras the app passes.
		MediaDetailActivity detail = Robolectric.buildActivity(MediaDetailActivity.class, next).setup().get();
		TextView titleView = detail.findViewById(R.id.detail_title);
		Waits.until(() -> title.equals(titleView.getText().toString()));
		assertEquals(title, detail.getTitle().toString());
	}

	@Test
	public void unknownKeyEndsInOnErrorAfterApiApi1AndApi2() {
		// KEY_APP_KEY replaces the build's key for this start only.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_APP_KEY, "NO_SUCH_APP");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Waits.until(() -> ShadowToast.getLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app could not be loaded"));
		// the failed call's url carries the API secret, which stays off the screen
		assertFalse(ShadowToast.getTextOfLatestToast().contains("API_SECRET_PLACEHOLDER"));
		// All three hosts are tried once each before the error is shown.
		assertEquals(Arrays.asList("api", "api1", "api2"), setupHosts("NO_SUCH_APP"));
		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}
