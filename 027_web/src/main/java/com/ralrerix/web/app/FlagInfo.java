/*
 * Configuration element for a flag XML node. Typed accessors over the inherited attribute store
 * expose an integer value, string action, type and ID attributes, and a boolean excludeDrillPath
 * attribute.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;

public class FlagInfo extends AbstractConfigurationElement {
	public final static String NODE_FLAG = "flag";
	public final static String ATT_ID = "XMLmerge_id";
	public final static String ATT_VALUE = "value";
	public final static String ATT_ACTION = "action";
	public final static String ATT_TYPE = "type";
	public final static String ATT_ExcludeDrillPath = "excludeDrillPath";
	
	public FlagInfo() {
		super();
		setNodeName(NODE_FLAG);
	}
	
	/**
	 * Names the value attribute as the one the base class treats as this element's key.
	 */
	protected String getKeyAttribute(){
		return ATT_VALUE;
	}

	/**
	 * Sets the value attribute to 0 as its default.
	 */
	protected void initDefaultAttributes() {
		this.setIntAttribute(ATT_VALUE,0);
	}

	/**
	 * Runs the no-argument constructor first, so the node name is set before attributes are read
	 * from the given node.
	 */
	public FlagInfo(Node xmlBranch) {
		this();
		initFromXML(xmlBranch);
	}
	
	public void setValue(int value) {
		setIntAttribute(ATT_VALUE,value);
	}
	
	public int getValue() {
		return getIntAttribute(ATT_VALUE);
	}
	
	public void setAction(String value) {
		setStrAttribute(ATT_ACTION, value);
	}
	
	public String getAction() {
		return getStrAttribute(ATT_ACTION);
	}
	
	public void setType(String value) {
		setStrAttribute(ATT_TYPE, value);
	}
	
	public String getType() {
		return getStrAttribute(ATT_TYPE);
	}
	
	public void setID(String value) {
		setStrAttribute(ATT_ID, value);
	}
	
	public String getID() {
		return getStrAttribute(ATT_ID);
	}
    
    public void setExculdeDrillPath(boolean value) {
        setBoolAttribute(ATT_ExcludeDrillPath, value);
    }
    
    public boolean getExculdeDrillPath() {
        return getBoolAttribute(ATT_ExcludeDrillPath);
    }
}
