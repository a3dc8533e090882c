package com.ralrerix.web.blocks;

/**
 * Visitor interface used to visit the block tree.  Method calls are relative to the
 * current object being visited (not to the root), so any heirarchical or metric information
 * must be recorded if its needed in the nodes themselves.
 */
public interface BlockVisitor 
{
	/**
	 * Returning false from a start method or from visitCompositeProperty is the visitor's way to
	 * influence descent into that node.
	 */
	public boolean visitBlockStart(Block block, BlockTarget parentListOrBlock);
	public void visitBlockEnd(Block block, BlockTarget parentListOrBlock);

	public void visitUnassignedProperty(BlockProperty prop, Block parent);
	public void visitScalarProperty(BlockProperty prop, Block parent, boolean bOverriddenOnTarget);
	public boolean visitCompositeProperty(BlockProperty prop, Block parent, boolean bOverriddenOnTarget);
	
	public boolean visitListStart(BlockList list, BlockTarget parentListOrBlock);
	public void visitListEnd(BlockList list, BlockTarget parentListOrBlock);

}
