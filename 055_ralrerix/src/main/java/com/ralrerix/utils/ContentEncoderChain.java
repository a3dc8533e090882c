package com.ralrerix.utils;

import java.util.ArrayList;

/**
 * Encoders applied one after the other, in the order they were added. Encoders are named by id:
 * "JSON" (JsonEncoder) and "HTML" (BasicHTMLEncoder).
 */
public class ContentEncoderChain {
	private final ArrayList<ContentEncoder> encoders = new ArrayList<ContentEncoder>();

	public ContentEncoderChain() {
	}

	/**
	 * Appends the encoder named 'encoderId'; an unknown id throws IllegalArgumentException.
	 */
	public void add(String encoderId) {
		String id = encoderId.trim();
		if ("JSON".equalsIgnoreCase(id)) {
			encoders.add(new JsonEncoder());
		} else if ("HTML".equalsIgnoreCase(id)) {
			encoders.add(new BasicHTMLEncoder());
		} else {
			throw new IllegalArgumentException("Unknown content encoder id: '" + encoderId + "'");
		}
	}

	/**
	 * 's' passed through every encoder; null gives null.
	 */
	public String encode(String s) {
		CharSequence result = s;
		for (ContentEncoder encoder : encoders) {
			if (result == null) {
				return null;
			}
			result = encoder.encode(result.toString());
		}
		return result == null ? null : result.toString();
	}
}
