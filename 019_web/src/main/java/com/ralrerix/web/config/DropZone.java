/*
 * Read-only view of a DropZone node that exposes five string attributes and is keyed by its id
 * attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class DropZone extends AbstractConfigurationElement{

	public static final String NODE_DROP_ZONE = "DropZone";
	
	// attribute names
	protected static final String ATT_ADDITIONAL_RULE = "additionalRule";
	protected static final String ATT_ID = "id";
	protected static final String ATT_RULE = "rule";
	protected static final String ATT_TYPE = "type";
	protected static final String ATT_WIDGET_PROP = "widgetProp";
	
	public DropZone() {
		setNodeName( NODE_DROP_ZONE );
		
	}

	/**
	 * Each getter passes getStrAttribute's result through unchanged, with no empty-string
	 * substitution for a missing attribute.
	 */
	public String getAdditionalRule() {
		return getStrAttribute( ATT_ADDITIONAL_RULE );
	}
	
	public String getId() {
		return getStrAttribute( ATT_ID );
	}
	
	/**
	 * Makes id the key attribute, so getId and the element key read the same value.
	 */
	protected String getKeyAttribute() {
		return ATT_ID;
	}
	
	public String getRule() {
		return getStrAttribute( ATT_RULE );
	}
	
	public String getType() {
		return getStrAttribute( ATT_TYPE );
	}
	
	public String getWidgetProp() {
		return getStrAttribute( ATT_WIDGET_PROP );
	}
}
