package com.lanmetra.util;

/**
 * Small string conversions for serializing.
 */
public class StringHelper
{
	/**
	 * Null becomes "", so callers always get a string to write.
	 */
	public static String orEmpty(String text)
	{
		return (text != null) ? text : "";
	}
}
