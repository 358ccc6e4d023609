/*
 * Runs the media detail screen end to end against the local API server. MainActivity reads the app
 * structure and starts MediaDetailActivity. Its MediaDetailFragment fills the title, subtitle,
 * alternative rows, description, buttons, sharing row, divider and video from the handler and the
 * XML feed it loads. The parser test passes XML straight to MediaDetailParser and reads back the
 * handler's buttons, sharing and unresolved video. showFeed makes the stub setup the current
 * AppPreferences before it builds a handler. show waits on the title because loading happens off
 * the test thread, so checks on a fragment are only valid after show returns.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.thechurchapp.handlers.appDetail.AppDetailHandler;
import com.lanmetra.thechurchapp.handlers.common.ButtonItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaDetailTest {
	/**
	 * REDIRECT is the server's redirect endpoint with MEDIA as its target. A name added to it
	 * therefore resolves to the same name under MEDIA if the server has that file.
	 */
	private static final String MEDIA = "https://api1.appservice.example/media/";
	private static final String REDIRECT = "https://api1.appservice.example/redirect?to=" + MEDIA;

	/**
	 * Each test gets its own temporary folder for feed files, and the folder is deleted after the
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() {
		// Started once for the class; it serves the structure, feeds and media that the screens
		// below load.
		ApiServer.start();
	}

	private static MediaDetailFragment show(Intent intent) {
		// setup() runs create, start and resume, so the fragment is already attached when it is
		// looked up by the content container id.
		Activity activity = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
		MediaDetailFragment fragment = (MediaDetailFragment)activity.getFragmentManager().findFragmentById(android.R.id.content);
		// the content is set up once the title is filled in, or hidden for want of one
		TextView title = (TextView)fragment.findView(R.id.detail_title);
		// The wait ends either when the title has text or when the title is not visible. A feed
		// with no title hides the view, so waiting for text alone would time out.
		Waits.until(() -> title.getVisibility() != View.VISIBLE || title.getText().length() > 0);
		return fragment;
	}

	private static MediaDetailFragment showFeed(String feedUrl, String description) throws Exception {
		// A new preferences object with no app key is loaded from the setup file and made current
		// before the handler is created and shown.
		AppPreferences prefs = AppPreferences.forAppKey(null);
		prefs.loadSetup(new String(Files.readAllBytes(new File("stubs/data/apps/APP_KEY_PLACEHOLDER/setup.json").toPath()), StandardCharsets.UTF_8));
		AppPreferences.setCurrent(prefs);
		// feedUrl may be a local file path from feedFile or a server URL. The cast relies on
		// "mediaDetail" creating a MediaDetailHandler.
		MediaDetailHandler handler = (MediaDetailHandler)NavigationHandler.CreateHandler("mediaDetail", feedUrl);
		// Title and description are set on the handler, not in the feed, so the screen has text
		// even when the feed has none. A null description is passed on as it is.
		handler.title = "A title";
		handler.description = description;
		return show(handler.getIntent(RuntimeEnvironment.getApplication()));
	}

	private String feedFile(String xml) throws Exception {
		// Wraps the fragment in a detail root element and writes it as UTF-8 to a new temp file.
		// Its absolute path then serves as the feed URL. An empty string gives an empty detail
		// element.
		File file = folder.newFile();
		Files.write(file.toPath(), ("<detail>" + xml + "</detail>").getBytes(StandardCharsets.UTF_8));
		return file.getAbsolutePath();
	}

	private static String text(MediaDetailFragment fragment, int id) {
		TextView view = (TextView)fragment.findView(id);
		// A hidden view gives null. So null means not visible, and "" means visible but blank.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static int visibility(MediaDetailFragment fragment, int id) {
		return fragment.findView(id).getVisibility();
	}

	@Test
	public void structureOpensTheDetailWithTextsButtonsAndVideo() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts the first screen only after the structure loads, so the test waits
		// for that start before taking the intent.
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaDetailActivity.class.getName(), opened.getComponent().getClassName());

		MediaDetailFragment fragment = show(opened);
		assertEquals("Grace in the Storm", text(fragment, R.id.detail_title));
		assertEquals("Pastor Daniel Reyes", text(fragment, R.id.detail_subtitle));
		// The expected date uses the default locale's long format. The check then matches the
		// screen under whatever locale the test runs in.
		String date = DateFormat.getDateInstance(DateFormat.LONG).format(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-10"));
		assertEquals(date, text(fragment, R.id.detail_alt1));
		assertEquals("Series: Anchored", text(fragment, R.id.detail_alt2));
		assertEquals("Mark 4:35-41", text(fragment, R.id.detail_alt3));
		assertTrue(text(fragment, R.id.detail_description).startsWith("Jesus calms the wind"));

		// listen with its download cap first, then the feed's buttons; "giving" has no handler class
		GridLayout pre = (GridLayout)fragment.findView(R.id.detail_pre_buttons);
		// The count of four only works because the giving button is dropped. The first child is
		// recognised by the cap view inside it, not by its text.
		assertEquals(4, pre.getChildCount());
		assertTrue(pre.getChildAt(0).findViewById(R.id.detail_play_audio_button_action_cap) != null);
		assertEquals("Sermon Notes", ((Button)pre.getChildAt(1)).getText().toString());
		assertEquals("More in this Series", ((Button)pre.getChildAt(2)).getText().toString());
		assertEquals("Our Sister Church", ((Button)pre.getChildAt(3)).getText().toString());

		// the structure's video item shows the video; its share data goes to the menu, not the row
		assertEquals(View.VISIBLE, visibility(fragment, R.id.video_container));
		// Because the structure has share data, both the inline sharing row and the divider stay
		// gone.
		assertEquals(View.GONE, visibility(fragment, R.id.detail_sharing));
		assertEquals(View.GONE, visibility(fragment, R.id.detail_divider));
		ImageView artwork = (ImageView)fragment.findView(R.id.detail_artwork);
		// The artwork loads in the background, so the test waits for the drawable instead of
		// checking it at once.
		Waits.until(() -> artwork.getDrawable() != null);

		// a button opens its handler's screen: the series detail, whose video url is resolved
		pre.getChildAt(2).performClick();
		// The click starts the next activity right away, so its intent can be taken without
		// waiting.
		Intent series = shadowOf(fragment.getActivity()).getNextStartedActivity();
		MediaDetailFragment next = show(series);
		// The series detail's video URL is the redirect already resolved to the media path.
		assertEquals(MEDIA + "sermon.mp4", next.handler.getVideoUrl().toString());
		assertEquals(View.VISIBLE, visibility(next, R.id.video_container));
		// The series detail has no title, so its title view is hidden and text returns null.
		assertNull(text(next, R.id.detail_title));
	}

	@Test
	public void parserUsesFallbacksClearsTextsAndAttachesSharing() throws Exception {
		MediaDetailHandler handler = new MediaDetailHandler();
		// Spaces around the video URL are trimmed, and the name "Notes \n page" is squeezed to
		// "Notes page". The first button has its own type, so its fallback is ignored. The second
		// has only a fallback, which supplies its name, type and URL. The third has no type, and
		// the fourth names a type with no handler class.
		new MediaDetailParser().parse("<detail><video> " + REDIRECT + "a.mp4 </video><buttons>"
				+ "<button><name> Notes \n page </name><text>internalBrowser</text><secondaryText>https://a.example/notes</secondaryText>"
				+ "<fallback><text>audio</text><secondaryText>https://a.example/other</secondaryText></fallback></button>"
				+ "<button><fallback><name>Other app</name><text>appDetail</text><secondaryText>https://a.example/app.json</secondaryText></fallback></button>"
				+ "<button><name>No type</name></button>"
				+ "<button><name>Giving</name><text>giving</text><secondaryText>https://a.example/give</secondaryText></button>"
				+ "</buttons><sharing><text>Subject</text><value> https://a.example/buy </value></sharing></detail>", handler);

		// getButtons takes a row index. All four parsed buttons land in row 0, and row 1 is empty.
		List<ButtonItem> buttons = handler.getButtons(0);
		assertEquals(4, buttons.size());
		assertEquals("Notes page", buttons.get(0).getName());
		assertEquals("https://a.example/notes", buttons.get(0).getNavigationHandler().getFeedUri().toString());
		assertTrue(buttons.get(0).getNavigationHandler() instanceof com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler);
		assertEquals("Other app", buttons.get(1).getName());
		assertTrue(buttons.get(1).getNavigationHandler() instanceof AppDetailHandler);
		// texts of one button never reach the next, and a type without a handler class hides it
		assertTrue(buttons.get(2).hideItem());
		assertTrue(buttons.get(3).hideItem());
		// Row 0 still counts as having buttons because some of them are not hidden.
		assertTrue(handler.hasButtons(0));
		assertEquals(0, handler.getButtons(1).size());

		// The sharing element's text becomes the email subject, and its trimmed value becomes the
		// buy URL.
		assertEquals("Subject", handler.sharing.emailSubject);
		assertEquals("https://a.example/buy", handler.sharing.buyUrl.toString());
		// The video URL is kept trimmed but not yet resolved; resolving it happens later.
		assertEquals(REDIRECT + "a.mp4", handler.unresolvedVideoUrl.toString());

		MediaDetailHandler plain = new MediaDetailHandler();
		new MediaDetailParser().parse("<detail><buttons><button><name>Giving</name><text>giving</text></button></buttons></detail>", plain);
		// With no sharing element, sharing stays null.
		assertNull(plain.sharing);
		// A row whose only button is a hidden giving button counts as having no buttons.
		assertEquals(false, plain.hasButtons(0));
	}

	@Test
	public void dividerReplacesTheButtonsOnlyWithoutAudioButtonsAndInlineSharing() throws Exception {
		// This feed has no video, buttons or sharing, but the handler has a description. So the
		// divider shows where the button container would be.
		MediaDetailFragment bare = showFeed(feedFile(""), "Words");
		assertEquals(View.VISIBLE, visibility(bare, R.id.detail_divider));
		assertEquals(View.GONE, visibility(bare, R.id.button_container));
		assertEquals(View.GONE, visibility(bare, R.id.video_container));

		// An inline sharing row takes the divider's place.
		MediaDetailFragment sharing = showFeed(feedFile("<sharing><value>https://a.example/buy</value></sharing>"), "Words");
		assertEquals(View.GONE, visibility(sharing, R.id.detail_divider));
		assertEquals(View.VISIBLE, visibility(sharing, R.id.detail_sharing));

		// Without a description the divider is also gone. The description view stays visible but
		// empty, so text returns "" and not null.
		MediaDetailFragment noDescription = showFeed(feedFile(""), null);
		assertEquals(View.GONE, visibility(noDescription, R.id.detail_divider));
		assertEquals("", text(noDescription, R.id.detail_description));
	}

	@Test
	public void unresolvedVideoOrMissingFeedStillShowsTheContentWithoutVideo() throws Exception {
		// The redirect target is missing on the server, so resolving fails. hasVideo is false,
		// getVideoUrl is null and the video container is gone, yet the title from the handler
		// still shows.
		MediaDetailFragment unresolved = showFeed(feedFile("<video>" + REDIRECT + "missing.mp4</video>"), "Words");
		assertEquals(false, unresolved.handler.hasVideo());
		assertNull(unresolved.handler.getVideoUrl());
		assertEquals(View.GONE, visibility(unresolved, R.id.video_container));
		assertEquals("A title", text(unresolved, R.id.detail_title));

		// The server does not serve this feed. The handler's title and description still show, and
		// with nothing else on screen the divider appears.
		MediaDetailFragment noFeed = showFeed("https://api1.appservice.example/feeds/missing.xml", "Words");
		assertEquals("A title", text(noFeed, R.id.detail_title));
		assertEquals(View.VISIBLE, visibility(noFeed, R.id.detail_divider));
	}
}
