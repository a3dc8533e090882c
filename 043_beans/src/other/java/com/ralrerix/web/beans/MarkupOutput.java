/*
 * Declares an output buffer for markup that grows by appending text, bytes, objects, component
 * blocks or other outputs, and is finally written to a Writer or OutputStream. Next to its content
 * it keeps a content type and length, named headers, a list of blocks with one block context, an
 * optional component block with child blocks, and gathered error details.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

public interface MarkupOutput {
	public void send(Writer writer) throws IllegalStateException, IOException;

	public void send(OutputStream outputStream) throws IllegalStateException,
			IOException;

	public void append(MarkupOutput output) throws IllegalArgumentException,
			IllegalStateException;

	public void append(String text) throws IllegalArgumentException,
			IllegalStateException;

	public void append(byte[] bytes) throws IllegalArgumentException,
			IllegalStateException;

	public void append(Object object) throws IllegalArgumentException,
			IllegalStateException;

	public void append(MarkupOutput output, boolean flag)
			throws IllegalArgumentException, IllegalStateException;

	/**
	 * Chunks are read by index, and both chunk accessors declare IndexOutOfBoundsException.
	 */
	String getTextChunkAt(int i) throws IndexOutOfBoundsException,
			IllegalStateException;

	byte[] getBinaryChunkAt(int i) throws IndexOutOfBoundsException,
			IllegalStateException;

	int chunkCount();

	boolean getBinaryMode();

	String getContentType();

	int getContentLength();

	void setContentType(String contentType);

	void addHeader(String key, String value);

	int getHeaderCount();

	/**
	 * Header names are walked by index up to getHeaderCount(), and each value is then looked up by
	 * its name.
	 */
	String getHeaderKey(int i);

	String getHeaderValue(String key);

	String getCopyAsString();

	int getBlockCount();

	Block getBlock(int idx);

	void addBlock(Block block);

	BlockContext getBlockContext();

	void setBlockContext(BlockContext context);

	void setUnserializedObject(Object object);

	Object getUnserializedObject();

	void setComponentBlock(ComponentBlock block);

	boolean hasComponentBlock();

	ComponentBlock getComponentBlock();

	void append(ComponentBlock block);

	List<ComponentBlock> getChildBlocks();

	boolean hasChildBlocks();

	boolean hasErrorInfo();

	void addErrorInfo(String errorDetails);

	StringBuffer getErrorInfo();

	void setErrorInfo(StringBuffer errorInfo);
	
}
