/*
 * Drives the app-detail screen, hosted in FragmentHostActivity, against the stub API server.
 * Before each test the build's own setup is made the current preferences. show() launches a
 * handler's intent and waits for the title, because the content arrives asynchronously. The
 * feed-driven test checks the texts, the artwork overlay and the field list. It then follows the
 * start button into MainActivity, which switches the current preferences to the second app and
 * opens that app's first screen. inline() builds the app object in memory to test how alternate
 * lines are placed and when the description replaces the field list.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailActivity;
import com.lanmetra.util.AppPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

	/**
	 * One stub server for the class answers the feed, setup and screen requests these tests
	 * trigger.
	 */
	@BeforeClass
	public static void startServer() {
		ApiServer.start();
	}

	@Before
	public void buildKeyIsCurrent() throws Exception {
		// The start test leaves SECOND_APP current, so each test reloads the stub setup into the
		// preferences for a null key and makes those current again.
		AppPreferences prefs = AppPreferences.forAppKey(null);
		prefs.loadSetup(new String(Files.readAllBytes(new File("stubs/data/apps/APP_KEY_PLACEHOLDER/setup.json").toPath()), StandardCharsets.UTF_8));
		AppPreferences.setCurrent(prefs);
	}

	/**
	 * The title being non-empty is the signal that the detail content has been bound.
	 */
	private static Activity show(NavigationHandler handler) {
		Activity activity = Robolectric.buildActivity(FragmentHostActivity.class, handler.getIntent(RuntimeEnvironment.getApplication())).setup().get();
		TextView title = activity.findViewById(R.id.app_detail_title);
		Waits.until(() -> title.getText().length() > 0);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Fills the handler's app directly rather than from a feed. addAll relies on a new App already
	 * holding an alternateText list, and iconPreRendered decides whether the artwork overlays are
	 * shown.
	 */
	private static Activity inline(String description, boolean iconPreRendered, String... alternateText) {
		AppDetailHandler handler = new AppDetailHandler();
		handler.app = new AppDetailHandler.App();
		handler.app.appKey = "SECOND_APP";
		handler.app.title = "Inline app";
		handler.app.description = description;
		handler.app.alternateText.addAll(Arrays.asList(alternateText));
		handler.iconPreRendered = iconPreRendered;
		return show(handler);
	}

	@Test
	public void startOpensTheSecondAppsFirstScreenWithItsOwnSettings() {
		// CreateHandler picks the handler by its type name, "appDetail", and gives it the feed to
		// load.
		Activity detail = show(NavigationHandler.CreateHandler("appDetail", "https://api1.appservice.example/feeds/app_detail.json"));
		assertEquals("Riverside Community Church", text(detail, R.id.app_detail_title));
		assertEquals("Riverside, Oregon", text(detail, R.id.app_detail_alt1));
		assertEquals("Sundays at 9:00 and 11:00", text(detail, R.id.app_detail_alt2));
		assertEquals(View.VISIBLE, visibility(detail, R.id.app_detail_artwork_shine));

		// the other fields replace the description, in a list as tall as its rows
		ListView list = detail.findViewById(android.R.id.list);
		assertEquals(View.GONE, visibility(detail, R.id.app_detail_description));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Founded", ((TextView)row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("1962", ((TextView)row.findViewById(android.R.id.text2)).getText().toString());
		// Layout constants such as wrap or match are negative, so a positive height shows the list
		// was sized from its rows.
		assertTrue(list.getLayoutParams().height >= 3);

		detail.findViewById(R.id.app_detail_start).performClick();
		Intent launch = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		// MainActivity, given the launch intent, makes the second app current before starting its
		// first screen, which the wait detects.
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("SECOND_APP", AppPreferences.getCurrent().getAppKey());
		assertEquals("1002", AppPreferences.getCurrent().getSiteId());

		// The second app's first screen is a media detail whose title comes from that app's own
		// stub feed.
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaDetailActivity.class.getName(), first.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(MediaDetailActivity.class, first).setup().get();
		TextView title = screen.findViewById(R.id.detail_title);
		Waits.until(() -> "Welcome to Riverside".contentEquals(title.getText()));
	}

	/**
	 * With one line, the second row gets it and the first stays empty. With three lines, only the
	 * first two are shown. With none, both rows are empty.
	 */
	@Test
	public void alternateLinesFillTheRowsFromTheSecond() {
		Activity one = inline("About", false, "Only line");
		assertEquals("", text(one, R.id.app_detail_alt1));
		assertEquals("Only line", text(one, R.id.app_detail_alt2));

		Activity three = inline("About", false, "First", "Second", "Third");
		assertEquals("First", text(three, R.id.app_detail_alt1));
		assertEquals("Second", text(three, R.id.app_detail_alt2));

		Activity none = inline("About", false);
		assertEquals("", text(none, R.id.app_detail_alt1));
		assertEquals("", text(none, R.id.app_detail_alt2));
	}

	/**
	 * The inline app has no other fields, so the description is shown instead of the list. A
	 * pre-rendered icon hides both the shadow and the shine.
	 */
	@Test
	public void withoutOtherFieldsTheDescriptionShowsAndPreRenderedIconsLoseTheOverlays() {
		Activity activity = inline("About the church", true);
		assertEquals("About the church", text(activity, R.id.app_detail_description));
		assertEquals(View.VISIBLE, visibility(activity, R.id.app_detail_description));
		assertEquals(View.GONE, visibility(activity, android.R.id.list));
		assertEquals(View.GONE, visibility(activity, R.id.app_detail_artwork_shadow));
		assertEquals(View.GONE, visibility(activity, R.id.app_detail_artwork_shine));
	}
}
