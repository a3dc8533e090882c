package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * The Macro is a utility class that represents an action macro: a name and the class handling its action.
 */
public class Macro extends AbstractConfigurationElement {
	public static final String NODE_MACRO	= "macro";
	/**
	 * Despite the constant's name, this is the macro's own name attribute, and it also serves as
	 * the list key.
	 */
	private static final String ATTR_BLOCK_NAME		= "name";
	/**
	 * fqcn holds the fully qualified class name of the action handler.
	 */
	private static final String ATTR_MACRO_FQCN		= "fqcn";
	
	/**
	 * Creates an empty Macro 
	 */
	public Macro(){
		setNodeName(NODE_MACRO);
	}

	/**
	 * Gets the string name identifier of the Macro
	 * @return The macro name
	 */
	public String getName() { return getStrAttribute(ATTR_BLOCK_NAME); }
	
	/**
	 * Gets the FQCN name of the class that will handle action for the Macro
	 * @return The FQCN class name to handle action
	 */
	public String getClassName() { return getStrAttribute(ATTR_MACRO_FQCN); }
	
	/**
	 * Sets the macro name
	 * 
	 * @param name The name to set
	 */
	public void setName(String name) { setStrAttribute(ATTR_BLOCK_NAME, name); }
	
	/**
	 * Sets the FQCN class name for the action handler
	 * 
	 * @param className FQCN name of the class that will handle action for the Macro
	 */
	public void setClassName(String className) { setStrAttribute(ATTR_MACRO_FQCN, className); }
	
	/**
	 * Macros are keyed by name, so addMacro and deleteMacro identify them by that value.
	 */
	protected String getKeyAttribute(){return ATTR_BLOCK_NAME;} 
}
