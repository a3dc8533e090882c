/*
 * Gives every BlockVisitor callback a neutral default, where each void callback does nothing and
 * each boolean callback returns true, so a subclass such as FindPropertiesBlockVisitor overrides
 * only the callbacks it needs and inherits the rest.
 */
package com.ralrerix.web.blocks;

/**
 * A default implementation of a BlockVisitor.
 */
public class DefaultBlockVisitor implements BlockVisitor
{
	public boolean visitBlockStart(Block block, BlockTarget parentListOrBlock)
    {
        return true;
	}

    public void visitBlockEnd(Block block, BlockTarget parentListOrBlock)
    {
    }
    
    public void visitUnassignedProperty(BlockProperty prop, Block parent)
    {
    }

    public void visitScalarProperty(BlockProperty prop, Block parent, boolean bOverriddenOnTarget)
    {
    }
    
    /**
     * Returns true, which matches the value FindPropertiesBlockVisitor's override returns after it
     * records the property.
     */
    public boolean visitCompositeProperty(BlockProperty prop, Block parent, boolean bOverriddenOnTarget)
    {
    	return true;
    }
    
    public boolean visitListStart(BlockList list, BlockTarget parentListOrBlock)
    {
        return true;
    }
    
    public void visitListEnd(BlockList list, BlockTarget parentListOrBlock)
    {
    }
}
