package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;

/**
 * Interface for generic tree box component.
 * 
 * Renders the content of simple tree box component.
 *
 */

@Deprecated
public interface TreeBox extends GuiElement {
	
	/**
	 * Shared through the interface, so changing the value changes the id for every class that uses
	 * this constant.
	 */
	public static final String TREE_COMPONENT_ID = "divTreeWait" ;

	/**
	 * Renders a tree.
	 * @param mo Buffer to update with rendered content
	 * @param treeModel interface for the tree model
	 */
	public void renderTree(MarkupOutput mo, Enumeration treeModel);
	
	/**
	 * Renders tree nodes into the provided markup output object.
	 * @param mo Buffer to update with rendered content
	 * @param enumAPI enumeration containing the nodes.
	 */
	public void renderNodes(MarkupOutput mo, Enumeration enumAPI);

	/**
	 * Gets the property of the tree with a given name.
	 * @return Object containing the property value
	 */
	public Object getProperty(String name);

	/**
	 * Sets the property of the tree with a given name.
	 * @param name Name of property
	 * @param value Value of property
	 */
	public void setProperty(String name, Object value);
		
}
