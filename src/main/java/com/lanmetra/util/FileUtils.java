package com.lanmetra.util;

import java.io.File;

public class FileUtils
{
	/**
	 * The file's size in bytes, 0 when there is no such file.
	 */
	public static long length(String path)
	{
		// File.length is 0 for a missing file too, so null and missing give the same answer.
		return (path != null) ? new File(path).length() : 0;
	}
}
