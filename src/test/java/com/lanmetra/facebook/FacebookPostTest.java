/*
 * Robolectric tests of the Facebook post screen. Each test starts from a reset session manager
 * with a session authorized in signIn, and opens FacebookActivity through the "facebook"
 * navigation handler with preset text. The tests check the screen's views after a post, the
 * failure shown for an empty post, and how a stored session is restored on a new start and cleared
 * by logout. Waits.until runs the main looper while background work answers.
 */
package com.lanmetra.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FacebookPostTest {

	@Before
	public void signIn() throws Exception {
		// Resetting before authorizing means the session stored here is the one the restart test
		// later expects to be restored.
		FacebookState.restart();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookSessionManager.getInstance().getSession().authorize(activity, new String[] {"publish_stream"}, -1, new FacebookLoginCallback());
		// Idling the main looper lets work posted by the login finish before the test body runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The greeting with the user's name shows that the session reached the screen, so a test never
	 * clicks before that point.
	 */
	private static Activity openPostScreen(String post) {
		FacebookHandler handler = (FacebookHandler) NavigationHandler.CreateHandler("facebook", Uri.EMPTY);
		handler.post = post;
		Activity activity = Robolectric.buildActivity(FacebookActivity.class, handler.getIntent(RuntimeEnvironment.getApplication())).setup().get();
		TextView title = activity.findViewById(R.id.title);
		Waits.until(() -> title.getText().toString().equals("Hello, Test User"));
		return activity;
	}

	/**
	 * Tries to restore the stored session into a new Facebook object, and the result tells whether
	 * the store still holds one.
	 */
	private static boolean sessionStored() {
		return FacebookSessionStore.restore(new com.facebook.android.Facebook("any"), RuntimeEnvironment.getApplication());
	}

	@Test
	public void postsTheTextThenClosesThreeSecondsLater() {
		Activity activity = openPostScreen("Grace in the Storm");
		assertEquals("Grace in the Storm", ((EditText) activity.findViewById(R.id.text)).getText().toString());

		activity.findViewById(R.id.post_button).performClick();
		// The spinner is checked right after the click, before the background post has returned.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.posting_spinner).getVisibility());
		View success = activity.findViewById(R.id.success_text_container);
		Waits.until(() -> success.getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, activity.findViewById(R.id.edit_text_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.post_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.posting_spinner).getVisibility());
		// Only the last recorded post is compared, so posts made by earlier tests in the same list
		// do not matter.
		java.util.List<String> posted = com.facebook.android.AsyncFacebookRunner.posted();
		assertEquals("Grace in the Storm", posted.get(posted.size() - 1));
		assertFalse(activity.isFinishing());
		// Moving the looper clock on by 3 seconds runs the delayed close, and before that the
		// activity is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedEmptyPostShowsTheFailureAndKeepsTheInput() {
		Activity activity = openPostScreen("");

		activity.findViewById(R.id.post_button).performClick();
		// Waiting for any toast, rather than for a fixed time, covers the background round trip of
		// the refused post.
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);

		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.facebook_failed_instructions), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.posting_spinner).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_text_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.success_text_container).getVisibility());
		// A failure schedules no close, so after the same 3 seconds the activity is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void storedSessionIsRestoredOnTheNextStartAndLogoutClearsIt() throws Exception {
		// Simulates a new app start, and the manager must rebuild a valid session from what signIn
		// stored.
		FacebookState.restart();
		assertTrue(FacebookSessionManager.getInstance().getSession().isSessionValid());
		Activity activity = openPostScreen("Grace in the Storm");

		activity.findViewById(R.id.logout).performClick();
		assertTrue(activity.isFinishing());
		// The store may still hold the session when the click returns, so the test polls until the
		// restore fails.
		Waits.until(() -> !sessionStored());

		assertFalse(FacebookSessionManager.getInstance().getSession().isSessionValid());
		// After a second restart the session stays invalid, so the manager reads the cleared
		// store.
		FacebookState.restart();
		assertFalse(FacebookSessionManager.getInstance().getSession().isSessionValid());
	}
}
