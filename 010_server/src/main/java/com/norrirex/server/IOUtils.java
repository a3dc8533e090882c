package com.norrirex.server;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * Block read until the buffer is filled up or EOF is reached or timeout has
	 * expired.
	 * 
	 * @param in
	 *            the InputStream
	 * @param b
	 *            the buffer loaded with read bytes
	 * @param timeout
	 *            the timeout (in ms) for reading this buffer, exception will be
	 *            thrown if timeout is expired.
	 * @throws IOException
	 *             when EOF is reached before the buffer is filled up or timeout has
	 *             been expired or any underlying IO exception.
	 */
	public static void readAllBytes(InputStream in, byte[] b, int timeout) throws IOException {
		int r = 0;
		long l = System.currentTimeMillis();
		// Advances by the count of the previous read; a read may return fewer bytes than asked, so
		// the loop repeats until the buffer is full.
		for (int c = 0; c < b.length; c += r) {
			// The deadline is only checked between reads, so one blocked read can run past the
			// timeout.
			if ((System.currentTimeMillis() - l) > timeout) {
				throw new IOException(String.format("Timed out before after %d ms before reading %d bytes.", timeout, b.length));
			}
			r = in.read(b, c, b.length - c);
			// End of stream before the buffer is full is an error, never a short result.
			if (r == -1) {
				throw new IOException(String.format(
						"End of stream reached after reaching %d bytes, header length is %d.",
						c, b.length));
			}
		}
	}
}
