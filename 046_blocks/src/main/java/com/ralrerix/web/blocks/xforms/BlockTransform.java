package com.ralrerix.web.blocks.xforms;

import java.util.StringTokenizer;

/**
 * Interface used for implementing various Block Transformation capabilities. 
 */
public interface BlockTransform {
	/**
	 * Initialize the Block Transform using the provided token stream initScript. This allows each BlockTransform to 
	 * configure itself. The format represented by the token stream is not specified and each implementation may decide
	 * a format on their own.
	 * 
	 * @param initScript
	 */
	public void initialize(StringTokenizer initScript);
    
    /**
     * Execute a block transformation.
     * 
     * @param btc Transform context
     * @throws BlockTransformExecutionFailure failed to execute transformation
     */
    public void execute(BlockTransformContext btc) throws BlockTransformExecutionFailure;
}
