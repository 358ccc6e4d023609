package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.appDetail.AppDetailHandler;
import com.lanmetra.thechurchapp.handlers.audio.AudioHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailHandler;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;

import java.io.IOException;

/**
 * Base of every handler read from a feed: its kind, texts, images and the url of its own feed.
 * Only @Expose fields are read from JSON.
 */
public class Handler
{
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	@Expose
	public HandlerType type = HandlerType.Undefined;

	@Expose
	public String title;

	@Expose
	public String subtitle;

	@Expose
	public String description;

	@Expose
	public ImageSet images;

	@Expose
	@SerializedName("feedUrl")
	public Uri feedUri;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Uri getFeedUri()
	{
		return feedUri;
	}

	/**
	 * Gson for handler JSON; nested handler objects go through HandlerAdapter.
	 */
	public GsonBuilder createGsonBuilder()
	{
		return createPlainGsonBuilder().registerTypeAdapterFactory(HandlerAdapter.FACTORY);
	}

	/**
	 * The same rules without HandlerAdapter, whose writing produces no output; used to write
	 * handlers.
	 */
	static GsonBuilder createPlainGsonBuilder()
	{
		// A hierarchy adapter is used because Uri.parse returns a subclass of Uri, which a plain
		// type adapter would not match.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat(DATE_FORMAT).registerTypeHierarchyAdapter(Uri.class, new UriAdapter());
	}

	/**
	 * Makes the handler class named by the object's "type" (a HandlerType name) and fills it from
	 * the object; null for a missing or unknown type.
	 */
	public static Handler CreateHandler(JsonObject json)
	{
		JsonElement typeElement = json.get("type");
		// A number or boolean becomes its string and then matches no case.
		if (typeElement == null || !typeElement.isJsonPrimitive()) return null;

		Class<? extends Handler> handlerClass = null;
		switch (typeElement.getAsString())
		{
			// These JSON names are matched exactly, case included, and differ from the names
			// NavigationHandler.CreateHandler takes.
			case "MediaDetail": handlerClass = MediaDetailHandler.class; break;
			case "AppDetail": handlerClass = AppDetailHandler.class; break;
			case "PlayVideo": handlerClass = VideoHandler.class; break;
			case "PlayAudio": handlerClass = AudioHandler.class; break;
			case "InternalBrowser": handlerClass = InternalBrowserHandler.class; break;
			default: return null;
		}

		try
		{
			// The instance only picks the class's own Gson setup. fromJson builds and returns a
			// new object.
			Handler instance = handlerClass.getDeclaredConstructor().newInstance();
			return instance.createGsonBuilder().create().fromJson(json, handlerClass);
		}
		catch (ReflectiveOperationException e)
		{
			// Each listed class needs an accessible no-argument constructor. Without one, reading
			// fails here instead of returning null.
			throw new IllegalStateException("Cannot create handler " + handlerClass.getName(), e);
		}
	}

	/**
	 * Reads and writes a Uri as its string.
	 */
	static class UriAdapter extends TypeAdapter<Uri>
	{
		@Override
		public void write(JsonWriter writer, Uri uri) throws IOException
		{
			writer.value(uri != null ? uri.toString() : null);
		}

		@Override
		public Uri read(JsonReader reader) throws IOException
		{
			// nextString would throw on a JSON null, so the null is consumed and mapped to a null
			// Uri.
			if (reader.peek() == JsonToken.NULL)
			{
				reader.nextNull();
				return null;
			}
			return Uri.parse(reader.nextString());
		}
	}
}
