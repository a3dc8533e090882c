package com.ralrerix.web.blocks.renderers;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockProperty;

/**
 * Block visitor for the Attribute Node Form of Xml: scalar properties
 * are written as attributes.
 */
public class XmlRendererBlockVisitorANF extends XmlRendererBlockVisitorENF 
{	
	public XmlRendererBlockVisitorANF(BlockContext blockContext)
	{
		super(blockContext);
	}
	
	@Override
	public void visitScalarProperty(BlockProperty property, Block block, boolean isStatic) 
	{
		// Every scalar becomes an attribute, using the string form of its expanded value; a null
		// expanded value throws NullPointerException.
		xmlBuilder.addAttribute(property.getName(), property.getExpandedValue(blockContext).toString());
	}
}
