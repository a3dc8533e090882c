package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Reads the files of a database wallet as the client sends them: each file base64 encoded, the
 * files separated by commas (a character base64 never uses).
 */
final class WebWalletUtil {

	private WebWalletUtil() {
	}

	/**
	 * The bytes of each wallet file, in the order given; an empty list for null or empty input.
	 *
	 * @throws IllegalArgumentException when a file is not valid base64
	 */
	static List<byte[]> decodeWalletBinaryInBase64(String walletBinary) throws IllegalArgumentException {
		List<byte[]> files = new ArrayList<byte[]>();
		if (walletBinary == null || walletBinary.trim().length() == 0) {
			return files;
		}
		String[] parts = walletBinary.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() > 0) {
				files.add(Base64.getMimeDecoder().decode(part));
			}
		}
		return files;
	}
}
