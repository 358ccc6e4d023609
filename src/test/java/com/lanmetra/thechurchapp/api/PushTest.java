/*
 * Robolectric tests of push handling. A C2DM RECEIVE broadcast starts PushIntentService, which
 * posts a notification whose tap opens MainActivity with the push's actions. Registration posts a
 * token and the site id to /push/token. The handle helper runs the service's work directly, to
 * check that a repeated collapse key is dropped unless the key is do_not_collapse, and that the
 * text comes from msg, then message, then default.
 */
package com.lanmetra.thechurchapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmetra.stubs.ApiServer;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.Waits;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.PushRegistration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@BeforeClass
	public static void startServer() {
		ApiServer.start();
	}

	private static Intent push(String... extras) {
		// Extras come in key and value pairs, so an odd count would read past the end of the
		// array.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	private static List<Notification> shown() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private static Set<String> shownTexts() {
		Set<String> texts = new HashSet<String>();
		// A set, so the tests compare texts in any order.
		for (Notification notification : shown())
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		return texts;
	}

	/** The service's work for one push, as its worker thread runs it. */
	private static void handle(Intent push) {
		// Calling onHandleIntent on the test thread means the work is done when handle returns.
		Robolectric.buildService(PushIntentService.class, push).create().get().onHandleIntent(push);
	}

	@Test
	public void pushedMessageIsNotifiedAndItsTapOpensTheAppWithTheActions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// GCM holds the permission that guards the receiver
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");

		app.sendBroadcast(push("msg", "Service starts at 11 today", "actions", "open:sermons", "collapse_key", "times"));
		// Idling delivers the broadcast, whose receiver starts the service that is read next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());

		// startCommand hands the intent to the service, and the work finishes elsewhere, hence the
		// wait for the notification.
		Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
		Waits.until(() -> shown().size() == 1);

		Notification notification = shown().get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Service starts at 11 today", notification.extras.getString(Notification.EXTRA_TEXT));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's channel must already exist on the manager.
		assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

		// Sending the content intent stands for the user's tap.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// The actions extra of the push reaches MainActivity unchanged.
		assertEquals("open:sermons", opened.getStringExtra("actions"));
	}

	@Test
	public void registrationPostsTheTokenToThePushTokenUrl() {
		// Clearing first means only posts from this test are checked.
		ApiServer.clearReceived();
		// The start loads the setup, which asks for registration the first time the key loads
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the start has loaded the setup, so register finds a current app.
		Waits.until(() -> AppPreferences.getCurrent() != null && AppPreferences.getCurrent().isLoaded());
		PushRegistration.register();

		Waits.until(() -> !ApiServer.received("/push/token").isEmpty());
		for (String body : ApiServer.received("/push/token")) {
			JsonObject posted = JsonParser.parseString(body).getAsJsonObject();
			// Every post must carry a non-empty token and site id 1001.
			assertFalse(posted.get("token").getAsString().isEmpty());
			assertEquals("1001", posted.get("site_id").getAsString());
		}
	}

	@Test
	public void repeatedCollapseKeyIsDroppedUnlessDoNotCollapse() {
		handle(push("msg", "First", "collapse_key", "times"));
		handle(push("msg", "Repeat", "collapse_key", "times"));
		handle(push("msg", "Urgent", "collapse_key", "do_not_collapse"));
		handle(push("msg", "Urgent again", "collapse_key", "do_not_collapse"));
		// a push without a key clears the stored one, so the old key shows again
		handle(push("msg", "No key"));
		handle(push("msg", "Times again", "collapse_key", "times"));

		assertEquals(new HashSet<String>(Arrays.asList("First", "Urgent", "Urgent again", "No key", "Times again")), shownTexts());
		// A size of 5 also checks that no text was shown twice, which the set alone would hide.
		assertEquals(5, shown().size());
	}

	@Test
	public void messageComesFromMsgThenMessageThenDefaultAndNoneShowsNothing() {
		// msg wins over message and default; without msg, message wins; default comes last; with
		// none of them, nothing is shown.
		handle(push("msg", "A", "message", "B", "default", "C"));
		handle(push("message", "B2", "default", "C2"));
		handle(push("default", "C3"));
		handle(push("actions", "open:sermons"));

		assertEquals(new HashSet<String>(Arrays.asList("A", "B2", "C3")), shownTexts());
		// Three notifications: the push with only actions added none.
		assertEquals(3, shown().size());
	}
}
