package com.lanmetra.util.hash;

import android.util.Log;

import java.security.MessageDigest;

public class HashGenerator
{
	public static String hashText(String text)
	{
		String hash = null;

		try
		{
			MessageDigest algo = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 gives one byte per char (a char it cannot encode becomes '?', a surrogate
			// pair a single '?'), and every byte is hashed.
			algo.update(text.getBytes("iso-8859-1"));
			byte[] msgHash = algo.digest();
			hash = toHexString(msgHash);
		}
		catch (Exception e)
		{
			// On any failure the error is logged and null is returned, so callers must handle a
			// null hash.
			Log.e("HashGenerator", "Error hashing text: " + e.toString());
		}

		return hash;
	}

	private static String toHexString(byte[] hash)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < hash.length; i++)
		{
			// The unsigned shift and mask give the high nibble first, so each byte becomes two
			// lowercase hex digits in order.
			int halfbyte = (hash[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do
			{
				if ((0 <= halfbyte) && (halfbyte <= 9))
				{
					buf.append((char) ('0' + halfbyte));
				}
				else
				{
					buf.append((char) ('a' + (halfbyte - 10)));
				}
				halfbyte = hash[i] & 0x0F;
			}
			while (two_halfs++ < 1);
		}

		return buf.toString();
	}
}
