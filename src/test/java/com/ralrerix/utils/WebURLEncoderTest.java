/*
 * Encodes fixed strings with WebURLEncoder, decodes them back with WebURLDecoder, and pins the
 * exact encoded form where it matters.
 */
package com.ralrerix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WebURLEncoderTest {

	private static final String RESERVED = "a b&c=d?e/f#g%h+i;j,k:l@m$n!o'p(q)r~s-t_u.v*w";
	private static final String NON_ASCII = "Gr\u00fc\u00dfe \u65e5\u672c \ud83d\ude00";

	@Test
	void reservedCharactersAreEscapedAndComeBack() throws Exception {
		String encoded = WebURLEncoder.encode(RESERVED, "UTF-8");
		// A space becomes a plus sign and the reserved signs, tilde included, become percent
		// escapes. Letters, hyphen, underscore, dot and asterisk are kept as they are.
		assertEquals("a+b%26c%3Dd%3Fe%2Ff%23g%25h%2Bi%3Bj%2Ck%3Al%40m%24n%21o%27p%28q%29r%7Es-t_u.v*w", encoded);
		assertEquals(RESERVED, WebURLDecoder.decode(encoded, "UTF-8"));
	}

	@Test
	void nonAsciiIncludingSurrogatePairsRoundTrip() throws Exception {
		String encoded = WebURLEncoder.encode(NON_ASCII, "UTF-8");
		// The surrogate pair is encoded as one character's four UTF-8 bytes, not as two separate
		// chars.
		assertTrue(encoded.endsWith("%F0%9F%98%80"), encoded);
		assertEquals(NON_ASCII, WebURLDecoder.decode(encoded, "UTF-8"));
	}

	@Test
	void doubleEncodingLeavesNoPercentAndReverses() throws Exception {
		String text = "a-b %c\u00e9";
		String encoded = WebURLEncoder.doubleEncode(text, "UTF-8");
		assertFalse(encoded.contains("%"), encoded);
		assertEquals(text, WebURLDecoder.doubleDecode(encoded, "UTF-8"));
	}

	@Test
	void lengthLimitCountsEscapedCharacters() throws Exception {
		// The limit of 8 counts output characters. "ab" plus one escaped é, six characters, fills
		// it exactly, so the second é is dropped whole rather than cut mid-escape.
		String encoded = WebURLEncoder.encode("ab\u00e9\u00e9", "UTF-8", 8);
		assertEquals("ab%C3%A9", encoded);
		assertTrue(WebURLEncoder.encode("\u00e9\u00e9\u00e9", "UTF-8", 8).length() <= 8);
	}

	@Test
	void decoderKeepsStrayPercentSigns() throws Exception {
		// A percent sign not followed by two hex digits is kept as it is, while the plus still
		// decodes to a space.
		assertEquals("100% a", WebURLDecoder.decode("100%+a", "UTF-8"));
		assertEquals("%zz%4", WebURLDecoder.decode("%zz%4", "UTF-8"));
	}
}
