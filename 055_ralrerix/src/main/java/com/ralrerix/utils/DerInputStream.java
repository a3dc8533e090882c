package com.ralrerix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Steps through DER-encoded data one tag at a time. Reading a tag also reads its length; for a
 * constructed value the next tag read is the first one inside it, so nested structures are
 * walked in order. The first tag is read when the stream is created.
 */
public class DerInputStream
{
	/**
	 * The tag read last.
	 */
	public int tag;

	private final byte[] buffer;
	private int offset;
	private int tagOffset;
	private int contentOffset;
	private int length;

	public DerInputStream(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while ((count = in.read(chunk)) > 0) {
			bytes.write(chunk, 0, count);
		}
		buffer = bytes.toByteArray();
		next();
	}

	/**
	 * Reads the next tag and its length, and returns the tag.
	 * @throws IOException when the data ends or the length is malformed
	 */
	public int next() throws IOException
	{
		tagOffset = offset;
		tag = readByte();
		int first = readByte();
		if (first < 0x80) {
			length = first;
		} else {
			int lengthBytes = first & 0x7F;
			if (lengthBytes == 0 || lengthBytes > 4) {
				throw new IOException("Unsupported DER length encoding");
			}
			length = 0;
			for (int i = 0; i < lengthBytes; i++) {
				length = (length << 8) | readByte();
			}
			if (length < 0) {
				throw new IOException("Invalid DER length");
			}
		}
		contentOffset = offset;
		return tag;
	}

	/**
	 * Skips over the contents of the object identifier just read.
	 */
	public void readOID() throws IOException
	{
		skipContent();
	}

	/**
	 * Skips over the contents of the octet string just read.
	 */
	public void readOctetString() throws IOException
	{
		skipContent();
	}

	/**
	 * The whole encoding (tag, length and contents) of the value read last.
	 */
	public byte[] getEncoded()
	{
		int end = Math.min(contentOffset + length, buffer.length);
		byte[] encoded = new byte[end - tagOffset];
		System.arraycopy(buffer, tagOffset, encoded, 0, encoded.length);
		return encoded;
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * Where the contents of the value read last start.
	 */
	public int getContentOffset()
	{
		return contentOffset;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	private void skipContent() throws IOException
	{
		if (contentOffset + length > buffer.length) {
			throw new IOException("DER value runs past the end of the data");
		}
		offset = contentOffset + length;
	}

	private int readByte() throws IOException
	{
		if (offset >= buffer.length) {
			throw new IOException("Unexpected end of DER data");
		}
		return buffer[offset++] & 0xFF;
	}
}
