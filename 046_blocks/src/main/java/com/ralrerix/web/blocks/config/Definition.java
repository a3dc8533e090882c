package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * Contains the list of properties defining a BlockConfig
 */
public class Definition extends AbstractConfigurationElementList {
	public static final String NODE_DEFINITION		= "definition";
	
	/**
	 * Creates an empty Definition
	 */
	public Definition(){
		super();
		setNodeName(NODE_DEFINITION);
		// Property children are keyed by their name attribute. deleteProperty and lookups
		// therefore expect a property name.
		registerElementInList(Property.NODE_PROPERTY, Property.class);
	}

	/**
	 * @param index Gets the property at a given position
	 * @return Returns the Property at the position <i>index</i>
	 */
	public Property getProperty(int index) { return (Property)get(index); }
	
	/**
	 * Sets the Property
	 */
	public void setProperty(Property prop) { put(prop);}
	
	/**
	 * Deletes the given property from the definitions list
	 * @param key The key of the Property element to delete
	 */
	public void deleteProperty(String key) { delete(key); }

}
