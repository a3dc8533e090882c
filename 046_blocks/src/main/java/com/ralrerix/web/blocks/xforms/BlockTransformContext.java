/*
 * Holds the root block and the current target that each transform in one script run shares.
 */
package com.ralrerix.web.blocks.xforms;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockTarget;

/**
 * Class used to store context information for BlockTransforms
 */
public class BlockTransformContext {
	private Block rootBlock;
	/**
	 * BTFlatten returns without changes when this target is null.
	 */
	private BlockTarget blockTarget;
	
	public void setRootBlock(Block rootBlock) {
		this.rootBlock = rootBlock;
	}
	
	public Block getRootBlock() {
		return this.rootBlock;
	}
	
	public BlockTarget getTarget() {
		return this.blockTarget;
	}
	
	public void setTarget(BlockTarget blk) {
		this.blockTarget = blk;
	}
}
