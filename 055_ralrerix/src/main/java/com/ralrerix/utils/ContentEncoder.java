package com.ralrerix.utils;

/**
 * Encodes text for the context it is written into (HTML, JSON, script). A StringBuilder passed
 * in may be changed in place and returned.
 */
public interface ContentEncoder {

	CharSequence encode(String strToEncode);

	CharSequence encode(StringBuilder strToEncode);
}
