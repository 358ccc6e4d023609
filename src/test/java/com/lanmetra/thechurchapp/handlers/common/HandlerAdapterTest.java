/*
 * Checks that a structure JSON object becomes a typed handler. Handler.CreateHandler reads the
 * object and picks MediaDetailHandler from its type field. The Gson built by createGsonBuilder
 * sends handler classes, but not data classes such as ImageSet, through HandlerAdapter. Both tests
 * read the same file, so the second can strip or replace the type field and expect null instead of
 * a handler.
 */
package com.lanmetra.thechurchapp.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailHandler;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The structure parse: Handler.CreateHandler with the Gson of createGsonBuilder, whose Handler types go through HandlerAdapter. */
@RunWith(RobolectricTestRunner.class)
public class HandlerAdapterTest {

	private static JsonObject structure() throws Exception {
		// The file is read again on every call, so one test can change its copy without touching
		// the other's. The path is relative to the directory the tests run from.
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/feeds/structure.json")), "UTF-8")).getAsJsonObject();
	}

	@Test
	public void structureBecomesItsHandlerThroughTheAdapter() throws Exception {
		JsonObject json = structure();
		Handler handler = Handler.CreateHandler(json);

		assertTrue(handler instanceof MediaDetailHandler);
		MediaDetailHandler detail = (MediaDetailHandler) handler;
		assertEquals(HandlerType.MediaDetail, detail.type);
		assertEquals(json.get("title").getAsString(), detail.title);
		// The feed URL has to come back unchanged as a string after going through getFeedUri.
		assertEquals(json.get("feedUrl").getAsString(), detail.getFeedUri().toString());
		// These counts come from the structure file: two images and two alternative rows, and it
		// includes audio.
		assertEquals(2, detail.images.size());
		assertEquals(2, detail.alternativeRows.size());
		assertTrue(detail.hasAudio());

		Gson gson = handler.createGsonBuilder().create();
		// Any handler subclass gets HandlerAdapter, including one not named in the structure such
		// as VideoHandler.
		assertTrue(gson.getAdapter(MediaDetailHandler.class) instanceof HandlerAdapter);
		assertTrue(gson.getAdapter(VideoHandler.class) instanceof HandlerAdapter);
		// A plain data class gets whatever adapter Gson picks for it.
		assertFalse(gson.getAdapter(ImageSet.class) instanceof HandlerAdapter);
		// an object is read through Gson's own adapter for the type; a JSON null gives no handler
		assertEquals("Title", gson.fromJson("{\"title\":\"Title\"}", MediaDetailHandler.class).title);
		assertNull(gson.fromJson("null", MediaDetailHandler.class));
		// an array's first element names the class
		Handler first = gson.fromJson("[{\"type\":\"MediaDetail\",\"title\":\"Clip\"}]", Handler.class);
		// The call asks for the base Handler class, yet the result is the subclass named by the
		// element's type field.
		assertTrue(first instanceof MediaDetailHandler);
		assertEquals("Clip", ((MediaDetailHandler) first).title);
	}

	@Test
	public void missingOrUnknownTypeMakesNoHandler() throws Exception {
		JsonObject json = structure();
		json.remove("type");
		// With no type field, CreateHandler returns null instead of failing.
		assertNull(Handler.CreateHandler(json));
		json.addProperty("type", "Bible");
		// A type string that names no handler class also gives null.
		assertNull(Handler.CreateHandler(json));
	}
}
