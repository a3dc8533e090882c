package com.ralrerix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses text with GZIP, also Base64-encoded so that it can travel as plain text.
 */
public class GZIPHelper
{
	private static final GZIPHelper instance = new GZIPHelper();

	private GZIPHelper()
	{
	}

	public static GZIPHelper getInstance()
	{
		return instance;
	}

	/**
	 * The UTF-8 text compressed with GZIP, then Base64-encoded on one line.
	 * @param expectedRatio the compression ratio expected, used only to size the output buffer
	 */
	public String compressAndBase64(String text, int expectedRatio)
	{
		return Base64Harder.encodeBytes(compress(text, expectedRatio));
	}

	/**
	 * The UTF-8 text compressed with GZIP.
	 * @param expectedRatio the compression ratio expected, used only to size the output buffer
	 */
	public byte[] compress(String text, int expectedRatio)
	{
		byte[] input = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(input.length / Math.max(expectedRatio, 1), 32));
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(input);
			gzip.close();
		} catch (IOException e) {
			// writing to memory does not fail
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
