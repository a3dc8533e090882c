package com.ralrerix.web.blocks.renderers;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockPropertyAnnotationGroup;
import com.ralrerix.web.blocks.BlockTarget;

/**
 * Sample Visitor implementation that produces a specific variant of Ralrerix's Extended
 * Normal Form (ENF). In this ENF variant, the property value elements contain no type attribute,
 * and the block properties directly display the type of the object value that was rendered
 * to XML:<br/><br/>
 * 
 * <pre>
 * &lt;?xml version='1.0'?&gt;
 *   &lt;SampleBlock&gt;
 *     &lt;SomeStringProperty&gt;1983&lt;/SomeStringProperty&gt;
 *     &lt;SomeIntegerProperty&gt;08001979&lt;/SomeIntegerProperty&gt;
 *     &lt;SomeDateProperty&gt;08/02/1993&lt;/SomeDateProperty&gt;
 *     &lt;List&gt;
 *       &lt;ListEntry&gt;Foo&lt;/ListEntry&gt;
 *       &lt;ListEntry&gt;Bar&lt;/ListEntry&gt;
 *     &lt;/List&gt;
 *   &lt;/SampleBlock&gt;
 * </pre>
 * <br/><br/>
 * 
 * In composite properties you may wish the children's values to be rendered
 * directly under the parent property's element rather than nested inside the respective
 * child property values. To do this, you annotate the composite property with the
 * 'embedChildren' annotation of the 'xml' annotation group.
 * <br/><br/>
 * This will produce the following output:<br/><br/>
 * 
 * <pre>
 * &lt;?xml version='1.0'?&gt;
 *   &lt;SampleBlock&gt;
 *     &lt;SomeStringProperty&gt;1983&lt;/SomeStringProperty&gt;
 *     &lt;SomeIntegerProperty&gt;08001979&lt;/SomeIntegerProperty&gt;
 *     &lt;SomeDateProperty&gt;08/02/1993&lt;/SomeDateProperty&gt;
 *     &lt;ListEntry&gt;Foo&lt;/ListEntry&gt;
 *     &lt;ListEntry&gt;Bar&lt;/ListEntry&gt;
 *   &lt;/SampleBlock&gt;
 * </pre>
 * <br/><br/>
 * 
 * @see Block
 * @see BlockContext
 * @see BlockList
 * @see BlockProperty
 * @see XmlRendererBlockVisitor
 */
public class XmlRendererBlockVisitorENF extends XmlRendererBlockVisitor {
	/**
	 * Looked up in the "xml" annotation group of a composite property; when present, that
	 * property's children are written straight under the parent element instead of under an
	 * element of their own.
	 */
	private static final String PROPERTY_ANNOTATION_EMBED_CHILDREN = "embedChildren";
	
	/**
	 * Constructor to specify a block visitation context.
	 * 
	 * @param blockContext block visitation context
	 * @see BlockContext
	 */
	public XmlRendererBlockVisitorENF(BlockContext blockContext) {
		super(blockContext);
	}
	
	/**
	 * Visit the beginning of a level in the visitation frame.
     * <br/><br/>
     * 
     * Visitor implementation will add a new XML element to the current part of the document being built
     * when visiting the root Block or a Block within a List.<br/><br/>
     * 
     * When visiting the root Block (no parent), a root element is created from the name of the Block.
     * When visiting a Block from within a List, the element name is determined by
     * getBlockInListElementName.
	 * 
     * @param blk Block to visit
     * @param parent parent of block, usually a BlockList, BlockProperty or null
     * @return true if the visit was successful
     */
    public boolean visitBlockStart(Block blk, BlockTarget parent) {
    	// With no parent this Block is the document root, so its element is the document element;
    	// every other Block start except one inside a list adds no element.
    	if(parent==null) {
    		String blockName = getDocumentElementName(blk);
    		xmlBuilder.addChild(blockName);
    	} else if (parent instanceof BlockList) {
    		// lists contain blocks which have no names in ENF, so each block in a list gets an element named by getBlockInListElementName
    		String blockName = getBlockInListElementName(blk);
    		xmlBuilder.addChild(blockName);
    	}
    	return true;
    }
    
    /**
     * Visit the end of a level in the visitation frame.<br/><br/>
     * 
     * Visitor will revert document being built to a prior state by means of closing the element
     * under which we have added children in the top call to the 'addChild' method.
     * 
     * @param blk Block whose visitation is ending
     * @param parent Node that is a peer of blk in the visitation frame (list, property etc..)
     */
    public void visitBlockEnd(Block blk, BlockTarget parent) {
    	// Closes an element even when visitBlockStart added none, so the builder is expected to
    	// balance this against an element opened elsewhere, such as the property element from
    	// visitCompositeProperty.
    	xmlBuilder.closeElement();
    }
    
    /**
     * Visit a scalar property.<br/><br/>
     * 
     * Visitor will add a new XML element to the current frame of the document being built with the 
     * property name as the name and with the property value as the text of the element.
     * 
     * @param prop Property being visited
     * @param containingBlock Block containing property
     * @param deep True if this is a deep visitation
     */
    public void visitScalarProperty(BlockProperty prop, Block containingBlock, boolean deep) {
    	xmlBuilder.addChild(prop.getName());
    	// Uses the expanded value under the visitor's block context rather than the raw value; a
    	// null expanded value would throw here.
    	xmlBuilder.addText(prop.getExpandedValue(this.blockContext).toString());
    	// Each scalar opens and closes its own element, so it leaves the builder at the same depth
    	// it found it.
    	xmlBuilder.closeElement();
    }
    
    /**
     * Visit a composite (composed of other properties) block property. If not 
     * embedding the children in the parent property, this will produce a subelement using Block
     * property names followed by children values.<br/><br/>
     * 
     * Visitor will add a new XML element to the current frame of the document being built with the 
     * property name as the name and proceed to visit the value of the property which will also be a 
     * composite.
     * 
     * @param prop Composite property being visited
     * @param containingBlock Block containing property
     * @param deep True if this is a deep visitation
     * @return True if the visit was successful
     */
    public boolean visitCompositeProperty(BlockProperty prop, Block containingBlock, boolean deep) {
    	// When children are embedded, no element is opened, so visitListEnd must also skip the
    	// matching close; both ends rely on embedChildrenIntoParent.
    	if(!embedChildrenIntoParent(prop)) {
    		// not embedding children, so create a new sub-element prior to visiting them,
    		// else simply continue visiting children without rendering parent in xml
    		xmlBuilder.addChild(prop.getName());
    	}
    	return true;
    }
    
    /**
     * Visit the start of a list.<br/><br/>
     * 
     * If it is a nested list, visitor will add a new XML element to the current frame of the document
     * being built.
     * 
     * @param lst BlockList that is being visited
     * @param parent BlockProperty that the list is a value for, or a parent List if it is a nested List.
     * 			In the case of a BlockProperty wrapping the list, the element for the property has already
     * 			been created when visiting the property, so no new element is created here.
     * @return True if the visit was successful
     */
    public boolean visitListStart(BlockList lst, BlockTarget parent) {
    	// A list that is a property value reuses the property's element, so only a list nested in
    	// another list opens an element here.
    	if(parent instanceof BlockList) {
    		// nested lists get their own element
    		xmlBuilder.addChild(this.getNestedListElementName());
    	}
    	
    	return true;
    }
    
    /**
     * Visit the end of a list.<br/><br/>
     * 
     * If it is a nested list, or the value of a property that does not embed its children,
     * visitor will close the innermost element being built.
     * 
     * @param lst BlockList that is being visited
     * @param parent BlockProperty that the list is a value for, or a parent List 
     * 			if it is a nested List.
     */
    public void visitListEnd(BlockList lst, BlockTarget parent) {
    	boolean unwindList = false;
    	if(parent instanceof BlockList) {
    		unwindList = true;
    	} else if (parent instanceof BlockProperty) {
    		BlockProperty prop = (BlockProperty) parent;
    		// Mirrors visitCompositeProperty: the property element is closed only if it was opened
    		// there, that is when children are not embedded.
    		unwindList = !embedChildrenIntoParent(prop); 
    	}
    	if(unwindList) {
    		xmlBuilder.closeElement();
    	}
    }
    
    /**
     * True only when the property has annotation groups, an "xml" group, and an embedChildren
     * annotation in it; every missing step gives false.
     */
    private boolean embedChildrenIntoParent(BlockProperty prop) {
    	if(!prop.hasAnnotationGroups()) {
    		return false;
    	}
    	// grab the xml annotation group, if any
		BlockPropertyAnnotationGroup xmlGrp = prop.getAnnotationGroups(false).getGroup("xml", false);
		if(xmlGrp==null) {
			return false;
		}
		// if found an embedChildren annotation on the group
		if(xmlGrp.getAnnotation(PROPERTY_ANNOTATION_EMBED_CHILDREN, false)==null) {
			return false;
		}
		return true;
    }
}
