/*
 * Robolectric tests of ApiClient.requestFeed. A current app is set up with a wrapper_url, and each
 * request waits until the Feed listener gets text or an error. The tests check that a feed url is
 * sent through the wrapper with destination and handler parameters, and that an empty or missing
 * feed ends in FeedLoadError after three logged failed attempts. They also check that a POST
 * answered 503 once is sent again with the same body.
 */
package com.lanmetra.thechurchapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.http.HttpPostData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApiClientFeedTest {

	private static final String WELCOME = "https://api1.appservice.example/cache/welcome.json";

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	/**
	 * Records whichever callback arrives, and done becomes true on the first one.
	 */
	static class Feed implements FeedListener {
		String text;
		Exception error;
		public void FeedLoaded(String feed) { text = feed; }
		public void FeedLoadError(Exception e) { error = e; }
		boolean done() { return text != null || error != null; }
	}

	@Before
	public void setup() throws Exception {
		AppPreferences prefs = AppPreferences.forAppKey("FEED_APP");
		// With wrapper_url set, feed requests in these tests go through that url.
		prefs.loadSetup("{\"structure_url\":\"x\",\"wrapper_url\":\"https://api1.appservice.example/wrapper\"}");
		AppPreferences.setCurrent(prefs);
		// Clearing the log makes each test count only its own attempts.
		ShadowLog.clear();
	}

	@After
	public void leaveNoCurrentApp() {
		// Unsetting the current app keeps this setup from reaching later test classes.
		AppPreferences.setCurrent(null);
	}

	private static Feed request(String url) {
		Feed feed = new Feed();
		ApiClient.getInstance().requestFeed(url, "structure", feed);
		Waits.until(feed::done);
		return feed;
	}

	private static long failedAttempts() {
		// Counts failures by their log prefix, one line per failed attempt.
		return ShadowLog.getLogsForTag("AppApi").stream().filter(l -> l.msg.startsWith("Failed to download feed")).count();
	}

	@Test
	public void feedGoesThroughTheWrapper() throws Exception {
		Feed feed = request(WELCOME);

		assertEquals(new String(Files.readAllBytes(new File("stubs/data/cache/welcome.json").toPath())), feed.text);
		String call = ShadowLog.getLogsForTag("AppApi").stream().filter(l -> l.msg.startsWith("Making API feed call")).findFirst().get().msg;
		assertTrue(call, call.contains("https://api1.appservice.example/wrapper?destination=" + URLEncoder.encode(WELCOME, StandardCharsets.UTF_8)));
		assertTrue(call, call.contains("&handler=structure"));
	}

	@Test
	public void emptyUrlAndFailingFeedEndInFeedLoadErrorAfterThreeAttempts() {
		request(WELCOME);   // a success resets the failover
		Feed empty = request("");
		assertNotNull(empty.error);
		assertNull(empty.text);
		// Three failures means the first attempt and two retries.
		assertEquals(3, failedAttempts());

		request(WELCOME);
		// Cleared after the resetting request, so the counts below cover only the missing feed.
		ShadowLog.clear();
		String missingUrl = "https://api1.appservice.example/feeds/missing.json";
		Feed missing = request(missingUrl);
		assertNotNull(missing.error);
		assertEquals(3, failedAttempts());
		// each retry wraps the feed's own url once, as the first attempt did
		assertEquals(3, ShadowLog.getLogsForTag("AppApi").stream().filter(l -> l.msg.startsWith("Making API feed call")
				&& l.msg.contains("/wrapper?destination=" + URLEncoder.encode(missingUrl, StandardCharsets.UTF_8) + "&")).count());
		request(WELCOME);   // leaves the failover reset for later tests
	}

	@Test
	public void failedPostIsRetriedWithItsBody() throws Exception {
		// Without a wrapper, the request goes straight to the local server's url.
		AppPreferences.getCurrent().getSettings().remove("wrapper_url");
		AtomicInteger calls = new AtomicInteger();
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// The server echoes the method and body, so the final text shows that the retry was
			// still a POST carrying q=grace.
			byte[] answer = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// The first call gets 503 and every later one 200, so a success needs at least one
			// retry.
			ex.sendResponseHeaders(calls.getAndIncrement() == 0 ? 503 : 200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		try {
			HttpPostData post = new HttpPostData();
			post.data = "q=grace".getBytes(StandardCharsets.UTF_8);
			Feed feed = new Feed();
			ApiClient.getInstance().requestFeed("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/search", "search", feed, post);
			Waits.until(feed::done);
			assertEquals("POST q=grace", feed.text);
		} finally {
			server.stop(0);
		}
	}
}
