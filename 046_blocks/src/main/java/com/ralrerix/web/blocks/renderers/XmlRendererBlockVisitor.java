/*
 * Base visitor for both XML forms. It owns the XMLBuilder that subclasses write into and the
 * context used to expand values. It also resolves element names: a block's "elementName"
 * annotation in the "xml" group overrides the defaults "root" for the document element and "block"
 * for blocks in lists, while nested lists are always "list".
 */
package com.ralrerix.web.blocks.renderers;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockPropertyAnnotation;
import com.ralrerix.web.blocks.BlockPropertyAnnotationGroup;
import com.ralrerix.web.blocks.DefaultBlockVisitor;

/**
 * XmlRendererBlockVisitor encapsulates the signficant chunk of the visitor pattern that
 * is common to the Attribute and Element Node Forms (ANF and ENF) of Xml in our dialect.
 */
class XmlRendererBlockVisitor extends DefaultBlockVisitor 
{
	static final String PROPERTY_ANNOTATION_GROUP = "xml";
	private static final String PROPERTY_ANNOTATION_ELEMENT_NAME = "elementName";
	
	protected XMLBuilder xmlBuilder = new XMLBuilder();
	protected BlockContext blockContext;
		
	XmlRendererBlockVisitor(BlockContext blockContext)
	{
		this.blockContext = blockContext;
	}
	
	/**
	 * Reads the builder's accumulated text, so it must be called after the traversal has finished.
	 */
	public String getXML()
	{
		return xmlBuilder.getBuffer().toString();
	}
	
	protected String getDocumentElementName(Block block)
	{
		String elementName = getElementNameAnnotation(block);
		return elementName != null ? elementName : "root";
	}
	
	protected String getBlockInListElementName(Block block) 
	{
		String elementName = getElementNameAnnotation(block);
		return elementName != null ? elementName : "block";
	}
	
	protected String getNestedListElementName()
	{
		// Embedded lists always use the same element name.
		return "list";
	}

	/**
	 * Returns null, and so selects the caller's default name, when the block has no annotation
	 * groups, no "xml" group, or no "elementName" annotation.
	 */
	private String getElementNameAnnotation(Block block) 
	{
		String result = null;
		if (block.hasAnnotationGroups()){
			BlockPropertyAnnotationGroup propertyAnnotationGroup = block.getAnnotationGroups(false).getGroup(PROPERTY_ANNOTATION_GROUP, false);
			if (propertyAnnotationGroup != null && propertyAnnotationGroup.hasAnnotation(PROPERTY_ANNOTATION_ELEMENT_NAME)){
				BlockPropertyAnnotation annotation = propertyAnnotationGroup.getAnnotation(PROPERTY_ANNOTATION_ELEMENT_NAME, false);
				if (annotation != null)
					result = annotation.getValue();
			}
		}
		return result;
	}
}
