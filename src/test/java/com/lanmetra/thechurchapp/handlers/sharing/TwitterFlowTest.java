/*
 * Runs the Twitter sharing flow against the local API and Twitter servers. A TwitterHandler with a
 * status and an optional link opens TwitterActivity, which first shows a login screen. A
 * successful login finishes that screen and starts a second TwitterActivity: the tweet screen with
 * the status, the resolved link and a count of characters left. Posting sends the text to
 * TwitterServer, finishes the screen and shows a toast, while a failure shows an alert and keeps
 * the screen open. The login is remembered, so later opens skip to the tweet screen until logout.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.stubs.TwitterServer;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// The API stand-in's HTTPS needs the JDK's own TLS provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TwitterFlowTest {

	private static final String BUY_PAGE = "https://api1.appservice.example/pages/buy.html";

	@BeforeClass
	public static void startServers() throws Exception {
		ApiServer.start();
		TwitterServer.start();
	}

	private static TwitterHandler handler(String status, String url) {
		// Created by navigation name with an empty URI, because the flow takes its data from
		// status and url, not from a feed.
		TwitterHandler handler = (TwitterHandler) NavigationHandler.CreateHandler("twitter", Uri.EMPTY);
		handler.status = status;
		handler.url = url;
		return handler;
	}

	private static Activity open(Intent intent) {
		return Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
	}

	private static Activity open(TwitterHandler handler) {
		return open(handler.getIntent(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Fills both fields and presses login. The spinner shows right after the click, while the
	 * login is still waiting for an answer.
	 */
	private static void logIn(Activity login, String username, String password) {
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.spinner).getVisibility());
	}

	/** Logs in through the login screen and opens the tweet screen it starts. */
	private static Activity logInToTweetScreen(TwitterHandler handler) {
		Activity login = open(handler);
		logIn(login, "alice", "secret");
		// On success the login screen finishes itself and starts another TwitterActivity. The test
		// builds that activity from its intent to reach the tweet screen.
		Waits.until(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void logsInAndPostsTheStatusWithTheResolvedLink() {
		Activity tweet = logInToTweetScreen(handler("Grace in the Storm", "https://api1.appservice.example/redirect?to=" + BUY_PAGE));

		assertEquals("Hello, alice", text(tweet, R.id.hello));
		// The status and the link resolved from the redirect are joined by one space. The status
		// is 18 characters, so the count is 140 minus 19 minus the link's length.
		String expected = "Grace in the Storm " + BUY_PAGE;
		// The link is resolved in the background, so the test waits for the final text.
		Waits.until(() -> text(tweet, R.id.text).equals(expected));
		assertEquals(String.valueOf(140 - expected.length()), text(tweet, R.id.count));

		tweet.findViewById(R.id.tweet_button).performClick();
		assertEquals(View.VISIBLE, tweet.findViewById(R.id.spinner).getVisibility());
		// A successful post finishes the screen. The server recorded exactly the text that was
		// shown, and a toast confirms it.
		Waits.until(tweet::isFinishing);
		assertEquals(expected, TwitterServer.lastStatus());
		assertEquals("Your Twitter status has been updated.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPasswordShowsLoginFailedAndClearsThePassword() {
		Activity login = open(handler("Hi", null));
		// A password of only spaces counts as empty, so the login fails and the screen is not
		// finished.
		logIn(login, "alice", "   ");
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.login_failed), shadowOf(alert).getTitle().toString());
		assertEquals(login.getString(R.string.login_failed_instructions), shadowOf(alert).getMessage().toString());
		// After the failure the password field is cleared and the spinner hidden, ready for
		// another try.
		assertEquals("", text(login, R.id.password));
		assertEquals(View.GONE, login.findViewById(R.id.spinner).getVisibility());
		assertFalse(login.isFinishing());
	}

	@Test
	public void counterTurnsRedPastTheLimitAndARefusedPostShowsTheFailure() {
		// The status is 150 'a's with two spaces on each side. A count of -10 (140 - 150) shows
		// the padding is removed before counting. Below zero the counter turns red.
		String long150 = new String(new char[150]).replace('\0', 'a');
		Activity tweet = logInToTweetScreen(handler("  " + long150 + "  ", null));
		TextView count = tweet.findViewById(R.id.count);
		assertEquals("-10", count.getText().toString());
		assertEquals(tweet.getResources().getColor(R.color.error_red), count.getCurrentTextColor());

		EditText text = tweet.findViewById(R.id.text);
		// 140 characters leave exactly 0, which is still white, so only a negative count turns
		// red.
		text.setText(long150.substring(10));
		assertEquals("0", count.getText().toString());
		assertEquals(Color.WHITE, count.getCurrentTextColor());

		// Twitter refuses an empty status.
		text.setText("   ");
		// The blank status is sent and refused. The failure alert appears, the spinner is hidden
		// again and the screen stays open.
		tweet.findViewById(R.id.tweet_button).performClick();
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(tweet.getString(R.string.twitter_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.GONE, tweet.findViewById(R.id.spinner).getVisibility());
		assertFalse(tweet.isFinishing());
	}

	@Test
	public void storedSessionSkipsTheLoginUntilLogout() {
		Activity tweet = logInToTweetScreen(handler("Hi", null));

		// After one login, a new open finishes at once and forwards to the tweet screen.
		Activity skipped = open(handler("Hi", null));
		assertTrue(skipped.isFinishing());
		assertNotNull(shadowOf(skipped).getNextStartedActivity());

		// Logout finishes the tweet screen and ends the stored session.
		tweet.findViewById(R.id.logout).performClick();
		assertTrue(tweet.isFinishing());

		// After logout the next open stays on the login screen and starts nothing.
		Activity login = open(handler("Hi", null));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
	}
}
