/*
 * Checks hashText against the standard SHA-1 digests of "abc" and the empty string, null input
 * giving null, and a surrogate pair still giving 40 hex characters.
 */
package com.lanmetra.util.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashGeneratorTest {

	@Test
	public void hashTextIsLowercaseSha1HexOrNullOnFailure() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashGenerator.hashText("abc"));
		assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", HashGenerator.hashText(""));
		assertNull(HashGenerator.hashText(null));
		assertEquals(40, HashGenerator.hashText("a\uD83D\uDE00").length());   // a surrogate pair
	}
}
