package com.lanmetra.util;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Text checks and the cleaning of texts read from feeds; tag names the caller in the log.
 */
public class StringUtils
{
	/**
	 * A text of only white space counts as no text.
	 */
	public static boolean hasText(String text)
	{
		return (text != null) && (text.trim().length() > 0);
	}

	/**
	 * Unlike hasText, " " passes.
	 */
	public static boolean isNotEmpty(String text)
	{
		return (text != null) && (text.length() > 0);
	}

	/**
	 * Trims the text and joins its runs of white space into single spaces; null when nothing is
	 * left.
	 */
	public static String cleanText(String tag, String text)
	{
		if (!hasText(text))
		{
			Log.d(tag, "Empty text");
			return null;
		}

		// Example: "  a \n\t b " becomes "a b".
		return text.trim().replaceAll("\\s+", " ");
	}

	/**
	 * The trimmed text as a URL; null when it is empty or not a URL.
	 */
	public static URL stripText(String tag, String text)
	{
		return hasText(text) ? toUrl(tag, text.trim()) : null;
	}

	public static URL toUrl(String tag, String text)
	{
		// Null gives null without a log line.
		if (text == null) return null;

		try
		{
			// Nothing is trimmed here; stripText trims first.
			return new URL(text);
		}
		catch (MalformedURLException e)
		{
			Log.w(tag, "Not a URL: " + text);
			return null;
		}
	}
}
