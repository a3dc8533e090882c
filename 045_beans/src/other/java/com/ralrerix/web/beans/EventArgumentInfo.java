package com.ralrerix.web.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * Configuration element for one event argument; all state lives in node attributes, and "id" is
 * the key attribute.
 */
public class EventArgumentInfo extends AbstractConfigurationElement {
	
	public static final String NODE_EVENT_ARGUMENT	 = "argument";

	public static final String ATT_ID 		 = "id";
	public static final String ATT_NAME 		 = "name";
	public static final String ATT_INDEX 	 = "index";
	public static final String ATT_REQUIRED 	 = "required";
	public static final String ATT_VALUE 	 = "value";
	public static final String ATT_TYPE 		 = "type";
	public static final String ATT_VALIDATOR  = "validator";
	
	/**
	 * Sets the node name so this element is written and read as "argument".
	 */
	public EventArgumentInfo() {
		setNodeName(NODE_EVENT_ARGUMENT);
	}
	
 	/**
	 * Constructor
	 * 
	 * @param id - argument id
	 */
	public EventArgumentInfo(int id) {
		// Runs the no-argument constructor first so the node name is set before any attribute.
		this();

		setIntAttribute(ATT_ID, id);
	}
 	/**
	 * Constructor
	 * 
	 * @param id - argument id
	 * @param name - argument name
	 */
	public EventArgumentInfo(int id, String name) {
		this();

		setIntAttribute(ATT_ID, id);
		setStrAttribute(ATT_NAME, name);
	}

    /**
     * The argument id is the key that identifies this element.
     */
    protected String getKeyAttribute() {
        return ATT_ID;
    }
    
    
    /** 
     * Returns whole number representing the argument id.
     * 
     * @return id 
     */
    public int getID() {
        return getIntAttribute(ATT_ID);
    }

    /** 
     * This method takes in whole number representing the argument id.
     * 
     * @param <code>int</code> id
     */
    public void setID(int id) {
        setIntAttribute(ATT_ID, id);
    }

	
    /** 
     * Returns argument's name.
     * 
     * @return   <code>string</code> equal to argument's name.
     */
    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /** 
     * This method takes in argument's name.
     * 
     * @param <code>string</code> equal to argument's name.
     */
    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }



    
	/**
	 * Returns the argument's value.
	 *
	 * @return The <code>String</code> representing the value of the argument.
	 */
	public String getValue()
	{
		return getStrAttribute(ATT_VALUE);
	}



	/**
	 * Sets the argument's value.
	 *
	 * @param value	The <code>String</code> representing the value of the argument.
	 */
	public void setValue(String value)
	{
		setStrAttribute(ATT_VALUE, value);
	}

	/**
	 * Defaults to 0 when the attribute is absent, which means "not required".
	 */
	public int getRequiredGroup() {
	    return getIntAttribute(ATT_REQUIRED, 0);
	}

	/**
	 * Nonzero values name a group; at least one argument in each group must be passed.
	 */
	public void setRequiredGroup(int requiredGroup) {
	    setIntAttribute(ATT_REQUIRED, requiredGroup);
	}

	/**
	 * Returns wheter the argument is required or not.
	 * <p>
	 * At least one argument of a group of arguments need to be passed (required field !=0) in order to perform
	 * an action.
	 *
	 * @return The <code>boolean</code> representing if the argument is required.
	 */
	public boolean isRequired() {
	    // Any nonzero group counts as required, whatever its value.
	    return getRequiredGroup() != 0;
	}



    /** 
     * Returns the type of the argument. (String, Boolean, Integer, ...)
     * 
     * @return   <code>String</code> that represents the type of the argument.
     */
    public String getType() {
        return getStrAttribute(ATT_TYPE);
    }

    /** 
     * This method sets the type of the argument.  (String, Boolean, Integer)
     * 
     * @param <code>String</code> that represents the type of the argument.
     */
    public void setType(String type)
    {
        setStrAttribute(ATT_TYPE, type);
    }


    /** 
     * Returns the validator class for this argument.
     * 
     * @return   <code>String</code> that represents the validator class name
     */
    public String getValidator()  
    {
        // The class name read here is registered with ReflectionHelper before it is returned, so
        // callers can load it by reflection.
        String s = getStrAttribute(ATT_VALIDATOR);
        ReflectionHelper.addAllowedClassName(s);
        return s;
    }

    /** 
     * Set the validator class for this argument.
     * 
     * @param <code>String</code> that represents the validator class name
     */
    public void setValidator(String validator)
    {
        setStrAttribute(ATT_VALIDATOR, validator);
    }
    

}
