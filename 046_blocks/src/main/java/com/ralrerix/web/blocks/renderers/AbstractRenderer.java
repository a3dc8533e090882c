package com.ralrerix.web.blocks.renderers;

import com.ralrerix.utils.ContentEncoderChain;

/**
 * The abstract base class for any renderer.  Contains all parts of the renderer 
 * interface that are implemented in a consistent way.
 */
public abstract class AbstractRenderer
implements Renderer
{
	/**
	 * Encoder chain shared by all subclasses; null means no extra encoding is applied.
	 */
	protected ContentEncoderChain contentEncoders;
	
	@Override
	public void setEncoderChain(ContentEncoderChain contentEncoders){
		this.contentEncoders = contentEncoders;
	}
}
