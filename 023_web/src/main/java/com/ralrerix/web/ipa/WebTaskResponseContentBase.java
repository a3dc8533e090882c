/*
 * Contract for content added to a WebTaskResponse: each item turns itself into a Block.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.web.blocks.Block;

public interface WebTaskResponseContentBase {
	public Block asBlock() throws Exception;
}
