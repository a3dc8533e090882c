package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * Container class for a list of assignments used to generate Objects and assign them to a property
 */
public class Assignments extends AbstractConfigurationElementList{
	public static final String NODE_ASSIGNMENTS = "assignments";
	private static final String ATT_ASSIGNMENTS_MODE = "mode";
	
	/**
	 * Registering Property under its node name lets property children of an assignments node be
	 * read into this list.
	 */
	public Assignments() {
		super();
		setNodeName(NODE_ASSIGNMENTS);
		registerElementInList(Property.NODE_PROPERTY, Property.class);
	}

	/**
	 * @return The mode applicable to these assignments
	 */
	public String getMode(){
		return getStrAttribute(ATT_ASSIGNMENTS_MODE);
	}

	/**
	 * Sets the mode applicable to the assignments
	 * @param mode The mode 
	 */
	public void setMode(String mode){
		setStrAttribute(ATT_ASSIGNMENTS_MODE, mode);
	}	

	/**
	 * @param index The index of the property to return
	 * @return The Property at the given index
	 */
	public Property getProperty(int index) { 
		return (Property)get(index);
	}
	
	/**
	 * Get the Property with the given name
	 * @param name The name of the property to get
	 * @return The Property with the given name
	 */
	public Property getProperty(String name) { 
		return (Property)get(name);
	}
	
	/**
	 * The key is the mode; if mode is not set, the default mode key is used
	 */
	public Object getKey() {
		// An unset mode maps to "__Default", so assignments with no mode attribute are found by
		// BlockConfig.getAssignment(null). The "__Default" literal must stay identical to the one
		// in BlockConfig.getAssignment.
		String mode = getStrAttribute(ATT_ASSIGNMENTS_MODE);
		if (mode == null) mode = "__Default";
		return mode;
	}


}
