package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * It represents a java bean argument definition that is going to be feed while
 * creating infrastructure for firing a java bean event.
 * 
 * @see EventArgumentInfoList
 * @see EventInfo
 * @see EventHandlerInfo
 * @see EventHandlersCatalog
 */
public class EventArgumentInfo extends AbstractConfigurationElement 
{    
    /**
     * XML element name for one argument; EventArgumentInfoList reads and writes its children under
     * this name, so both must stay in step.
     */
    public static final String NODE_EVENT_ARGUMENT = "argument";
    
     /**
     * The string that represents argument id. 
     */
    public static final String ATT_ID = "id";
          
    /**
     * The string that represents argument name. 
     */
    public static final String ATT_NAME = "name";
          
    /**
     * The string that represents index of argument. 
     */
    public static final String ATT_INDEX = "index";
    
    /**
     * The string that represent the required property of the argument. 
     */
    public static final String ATT_REQUIRED = "required";

    /**
     * The string that represent the actual value of the argument. 
     */
    public static final String ATT_VALUE = "value";
    
     /**
     * The string that represents argument type. 
     */
    public static final String ATT_TYPE = "type";
    
    /**
     * An optional class name validator used to check the validity of an argument.
     */
    public static final String ATT_VALIDATOR = "validator";

    /**
     * Every constructor runs this first so the node name is set before any attribute is written.
     */
    public EventArgumentInfo(){
        setNodeName(NODE_EVENT_ARGUMENT);
        
    }
    
    public EventArgumentInfo(int id){
        this();
        setIntAttribute(ATT_ID, id);
    }

    public EventArgumentInfo(int id, String name){
        this();
        setIntAttribute(ATT_ID, id);
        setStrAttribute(ATT_NAME, name);
    }
    
    /**
     * Arguments are keyed by their id attribute, so two arguments with the same id in one list
     * collide and the later one replaces the earlier.
     */
    protected String getKeyAttribute() {
        return ATT_ID;
    }
    
    public int getID(){
        return getIntAttribute(ATT_ID);
    }

    public void setID(int id){
        setIntAttribute(ATT_ID, id);
    }
    
    public String getName(){
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String name){
        setStrAttribute(ATT_NAME, name);
    }

    /**
     * Returns the value of the argument.
     * 
     * @return The value of the argument.
     */
    public String getValue(){
        return getStrAttribute(ATT_VALUE);
    }

    /**
     * Sets the string representation of the argument in the XML config file.
     * 
     * @param value
     */
    public void setValue(String value){
        setStrAttribute(ATT_VALUE, value);
    }


    /**
     * This method is to get the required group of the argument.
     * @return the required group of the argument, 0 when not set
     */
    public int getRequiredGroup(){
        // A missing required attribute reads as 0, which isRequired treats as not required.
        return getIntAttribute(ATT_REQUIRED,0);
    }

    /**
     * Sets the required group of the argument; 0 means the argument is not
     * required.
     * 
     * @param requiredGroup
     */
    public void setRequiredGroup(int requiredGroup){
        setIntAttribute(ATT_REQUIRED, requiredGroup);
    }
    
    /**
     * This method is to identify if the argument is required or not.
     * @return A boolean indicate if this attribute is required or not
     */
    public boolean isRequired(){
        // Any nonzero group, negative included, counts as required.
        return getRequiredGroup() != 0;
    }
    
    /**
     * Returns the type of arguement.
     * 
     * @return The type string of the argument.
     */
    public String getType(){
        return getStrAttribute(ATT_TYPE);
    }


    public void setType(String type){
        setStrAttribute(ATT_TYPE, type);
    }


    /**
     * Returns the class name for validator.
     * 
     * @return The class name for the validator of the argument.
     */
    public String getValidator(){
        return getStrAttribute(ATT_VALIDATOR);
    }

    /**
     * Sets the class name of the validator for this argument.
     * 
     * @param validatorClassName
     */
    public void setValidator(String validatorClassName){
        setStrAttribute(ATT_VALIDATOR, validatorClassName);
    }
}
