package com.ralrerix.webapi;

import java.io.Reader;

/**
 * The answer of an execution results request, read as a stream of its result text.
 */
public interface IResultsAsStream {
	int getResultCode();

	/**
	 * The number of bytes of the answer after its header; 0 when it holds no results.
	 */
	int getContentLength();

	Reader getReader() throws MSTRWebAPIException;

	/**
	 * Lets go of the answer; the stream reads nothing after.
	 */
	void releaseConnection();
}
