/*
 * Tests the sharing row both on the media detail screen and on its own. SharingView takes a
 * SharingContent and shows a button only for each channel whose text or link is not empty. Buy
 * opens the in-app browser, email sends an ACTION_SEND intent, and Twitter and Facebook start
 * their activities with a handler parcel. When the detail handler has SharingData, the row is
 * hidden and the options menu's share item sends a chooser instead. Facebook waits for a sign-in
 * before it starts the post screen and keeps the session afterwards, so newStart resets Facebook
 * state and the current preferences before every test.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.view.View;

import com.lanmetra.facebook.FacebookActivity;
import com.lanmetra.facebook.FacebookHandler;
import com.lanmetra.facebook.FacebookSessionManager;
import com.lanmetra.facebook.FacebookSessionStore;
import com.lanmetra.facebook.FacebookState;
import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailActivity;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailHandler;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.SharingData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharingViewTest {
	private static final String DETAIL = "https://api1.appservice.example/feeds/detail.xml";
	private static final String BUY = "https://api1.appservice.example/pages/buy.html";

	@BeforeClass
	public static void startServer() {
		ApiServer.start();
	}

	@Before
	public void newStart() throws Exception {
		// Facebook state is static and would carry over from earlier tests, so it is restarted
		// here. Preferences are reloaded from the setup file and made current.
		FacebookState.restart();
		AppPreferences prefs = AppPreferences.forAppKey(null);
		prefs.loadSetup(new String(Files.readAllBytes(Paths.get("stubs/data/apps/APP_KEY_PLACEHOLDER/setup.json")), StandardCharsets.UTF_8));
		AppPreferences.setCurrent(prefs);
	}

	private static Activity showDetail(MediaDetailHandler detail) {
		// The detail activity is built from the handler's own intent, so it gets the handler the
		// same way the app would.
		return Robolectric.buildActivity(MediaDetailActivity.class, detail.getIntent(RuntimeEnvironment.getApplication())).setup().get();
	}

	private static SharingView rowIn(Activity activity, String facebookText, String twitterText, String emailText, String buyLink) throws Exception {
		// The row is built with no attribute set. A null buy link leaves buyUrl null, and each
		// text is stored as given, including null or "".
		SharingView row = new SharingView(activity, null);
		SharingContent content = new SharingContent();
		content.facebookText = facebookText;
		content.twitterText = twitterText;
		content.emailText = emailText;
		content.buyUrl = buyLink == null ? null : new URL(buyLink);
		row.setSharing(content);
		return row;
	}

	private static int visibility(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void detailSharingRowOpensBrowserEmailTwitterAndFacebook() throws Exception {
		Activity activity = showDetail((MediaDetailHandler) NavigationHandler.CreateHandler("mediaDetail", DETAIL));
		ShadowActivity shadow = shadowOf(activity);
		SharingView row = activity.findViewById(R.id.detail_sharing);
		// The row only becomes visible after the feed loads, so the test waits for it.
		Waits.until(() -> row.getVisibility() == View.VISIBLE);
		// the feed's sharing element carries the email subject and the buy link only
		assertEquals(View.VISIBLE, visibility(row, R.id.buy));
		assertEquals(View.GONE, visibility(row, R.id.email));

		row.findViewById(R.id.buy).performClick();
		// The buy link opens in FragmentHostActivity. Building that activity from the intent lets
		// the test read the URL its web view loaded.
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(FragmentHostActivity.class.getName(), browser.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(FragmentHostActivity.class, browser).setup().get();
		assertEquals(BUY, shadowOf((WebView) page.findViewById(R.id.browser_web_view)).getLastLoadedUrl());

		// The row's content is taken back, filled in and set again, so the channels that were
		// empty now show.
		SharingContent content = row.getSharing();
		content.emailText = "Hear this week's sermon.";
		content.twitterText = "  Grace in the Storm  ";
		content.facebookText = "A sermon worth hearing";
		content.tweetUrl = new URL(BUY);
		row.setSharing(content);

		row.findViewById(R.id.email).performClick();
		Intent email = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Grace in the Storm", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The email body is emailText exactly as it was set.
		assertEquals("Hear this week's sermon.", email.getStringExtra(Intent.EXTRA_TEXT));

		row.findViewById(R.id.twitter).performClick();
		Intent tweet = shadow.getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), tweet.getComponent().getClassName());
		TwitterHandler twitter = tweet.getParcelableExtra(NavigationHandler.KEY_HANDLER_PARCEL);
		// The status arrives without the spaces around the Twitter text, and the URL is the tweet
		// URL as a string.
		assertEquals("Grace in the Storm", twitter.status);
		assertEquals(BUY, twitter.url);

		row.findViewById(R.id.facebook).performClick();
		// With no Facebook session the post screen does not start at once, so the test waits for
		// it.
		Waits.until(() -> shadow.peekNextStartedActivity() != null);
		Intent post = shadow.getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("A sermon worth hearing", ((FacebookHandler) post.getParcelableExtra(NavigationHandler.KEY_HANDLER_PARCEL)).post);
	}

	@Test
	public void sharingDataMovesSharingFromTheRowToTheMenu() throws Exception {
		// sharingData is set on the handler before the screen is shown. Sharing then moves to the
		// options menu, and the row stays gone once the share item appears.
		MediaDetailHandler detail = (MediaDetailHandler) NavigationHandler.CreateHandler("mediaDetail", DETAIL);
		detail.sharingData = new SharingData();
		detail.sharingData.subject = "Grace in the Storm";
		detail.sharingData.items = Arrays.asList("Listen to this sermon", BUY);
		Activity activity = showDetail(detail);
		Waits.until(() -> shadowOf(activity).getOptionsMenu() != null && shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share) != null);
		assertEquals(View.GONE, activity.findViewById(R.id.detail_sharing).getVisibility());

		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_share, 0));
		// The started activity is a chooser whose EXTRA_INTENT holds the send intent.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Grace in the Storm", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The items are joined with a newline to make the text: "Listen to this sermon", a
		// newline, then the buy link.
		assertEquals("Listen to this sermon\n" + BUY, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void buttonsShowForNonEmptyContentAndStyleOneUsesEventIcons() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Facebook text is set, Twitter text is "", email is null and the buy link is set. A
		// channel that is null or empty is hidden, so only Facebook and buy show.
		SharingView row = rowIn(activity, "Post this", "", null, BUY);

		assertEquals(View.VISIBLE, visibility(row, R.id.facebook));
		assertEquals(View.GONE, visibility(row, R.id.twitter));
		assertEquals(View.GONE, visibility(row, R.id.email));
		assertEquals(View.VISIBLE, visibility(row, R.id.buy));

		// Style 1 switches the icons to the events drawables and style 0 switches them back. Icons
		// are compared by the resource id each drawable was created from.
		row.setStyle(1);
		assertEquals(R.drawable.button_twitter_events, iconOf(row, R.id.twitter));
		assertEquals(R.drawable.button_facebook_events, iconOf(row, R.id.facebook));
		assertEquals(R.drawable.button_email_events, iconOf(row, R.id.email));
		row.setStyle(0);
		assertEquals(R.drawable.button_twitter, iconOf(row, R.id.twitter));
		assertEquals(R.drawable.button_email, iconOf(row, R.id.email));
	}

	private static int iconOf(View row, int id) {
		// This works only if the drawable was loaded from a resource id, which Robolectric's
		// shadow records.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void facebookSignsInBeforePostingAndKeepsTheSession() throws Exception {
		// a row whose screen is gone no longer hears the sign-in
		ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
		// This row's activity is destroyed before the live row signs in. The single-intent checks
		// below show that the dead row starts nothing.
		closed.get().setContentView(rowIn(closed.get(), "An old post", null, null, null));
		closed.pause().stop().destroy();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		SharingView row = rowIn(activity, "A sermon worth hearing", null, null, null);
		// There is no session yet, so this click has to go through the sign-in first.
		assertFalse(FacebookSessionManager.getInstance().getSession().isSessionValid());

		row.findViewById(R.id.facebook).performClick();
		// Nothing starts on the click itself; the post screen waits until the sign-in finishes.
		assertNull(shadow.getNextStartedActivity());
		Waits.until(() -> shadow.peekNextStartedActivity() != null);
		Intent post = shadow.getNextStartedActivity();
		assertEquals("A sermon worth hearing", ((FacebookHandler) post.getParcelableExtra(NavigationHandler.KEY_HANDLER_PARCEL)).post);
		// Only one post intent is started, so the destroyed screen's row did not react to the
		// sign-in.
		assertNull(shadow.getNextStartedActivity());
		// The session was stored: restoring it into a new Facebook object succeeds.
		assertTrue(FacebookSessionStore.restore(new com.facebook.android.Facebook("any"), RuntimeEnvironment.getApplication()));

		// signed in: the next share opens the post screen at once
		row.findViewById(R.id.facebook).performClick();
		// With a valid session, the click starts the post screen right away.
		assertEquals(FacebookActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
