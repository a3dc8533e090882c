package com.ralrerix.web.objects;

/**
 * A filter expression node whose qualification is a list of attribute elements.
 */
public interface WebElementsObjectNode extends WebNode
{	
	/**
	 * Returns the collection of elements held within this object
	 * when the node is for an element-based filter qualification
	 *
	 * @return the collection of elements for this object when this node is for an element-based filter qualification
	 * 
	 * @see WebElements 
	 */
	public abstract WebElements getElements();

	/**
	 * Replaces the collection of elements of this node.
	 *
	 * @param newElements the elements, a collection made by this session's object source
	 */
	public abstract void setElements(WebElements newElements);
	
}
