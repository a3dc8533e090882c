/*
 * One name/value parameter of a factory entry. The name attribute serves as its key within a
 * TaskFactoryParamList.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class TaskFactoryParam extends AbstractConfigurationElement {
    
    public static final String NODE_PARAM = "param";
    
    private static final String ATT_NAME = "name";
    private static final String ATT_VALUE = "value";
	
    
    public TaskFactoryParam() {
    	setNodeName(NODE_PARAM);
    }
    
    /**
     * Lets the containing list find this parameter by its name.
     */
    protected String getKeyAttribute() {
    	return ATT_NAME; 
    }
    
    
    public String getName() { 
    	return getStrAttribute(ATT_NAME); 
    }
    
    
    public void setName(String name) { 
    	setStrAttribute(ATT_NAME, name); 
    }
    
    
    public String getValue() { 
    	return getStrAttribute(ATT_VALUE); 
    }
    
    
    public void setValue(String value) { 
    	setStrAttribute(ATT_VALUE, value); 
    }
    
}
