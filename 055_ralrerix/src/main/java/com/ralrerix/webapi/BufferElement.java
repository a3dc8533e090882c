package com.ralrerix.webapi;

/**
 * One piece of a message payload that knows its packed size and writes itself into the send buffer.
 */
interface BufferElement {

	/**
	 * Writes the element at ofs and returns the offset just past it.
	 */
	int FillBuf(byte[] bytebuf, int ofs) throws MSTRWebAPIException;

	/**
	 * Number of bytes the element takes in the buffer.
	 */
	int Size();
}
