package com.ralrerix.web.blocks.renderers;

import com.ralrerix.utils.ContentEncoderChain;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;

/**
 * Interface for renderer classes, which convert Blocks into a must less general data format like JSON or XML.
 */
public interface Renderer
{
	/**
	 * Renders the block tree under the given context and returns the markup.
	 */
	MarkupOutput generateMarkup(BlockContext blockContext, Block block) throws Exception;

	/**
	 * Sets the optional segment encoder chain for this renderer to utilize when
	 * appending segments of JavaScript str content within a json payload
	 * */
	void setEncoderChain(ContentEncoderChain encoderChain);
}
