package com.ralrerix.utils;

import java.util.Base64;

/**
 * Base64 encoding and decoding. By default the encoded text is one line; with DO_BREAK_LINES it
 * is broken into lines of 76 characters, as MIME content needs. Decoding skips line breaks and
 * other characters outside the alphabet.
 */
public class Base64Harder
{
	public static final int NO_OPTIONS = 0;

	/**
	 * Break the encoded text into lines of 76 characters.
	 */
	public static final int DO_BREAK_LINES = 8;

	private static final int MAX_LINE_LENGTH = 76;

	private Base64Harder()
	{
	}

	public static String encodeBytes(byte[] source)
	{
		return encodeBytes(source, NO_OPTIONS);
	}

	public static String encodeBytes(byte[] source, int options)
	{
		if (source == null) {
			return null;
		}
		if ((options & DO_BREAK_LINES) != 0) {
			return Base64.getMimeEncoder(MAX_LINE_LENGTH, new byte[] { '\n' }).encodeToString(source);
		}
		return Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Decodes len bytes of source from off.
	 * @throws IllegalArgumentException when the text is not valid Base64
	 */
	public static byte[] decode(byte[] source, int off, int len, int options)
	{
		byte[] part = new byte[len];
		System.arraycopy(source, off, part, 0, len);
		return Base64.getMimeDecoder().decode(part);
	}
}
