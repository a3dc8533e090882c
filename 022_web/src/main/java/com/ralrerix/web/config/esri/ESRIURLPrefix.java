/*
 * Represents one urlPrefix node whose text is the prefix value, optionally identified by an id
 * attribute that also serves as its key.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class ESRIURLPrefix extends AbstractConfigurationElement {

	public static final String NODE_URL_PREFIX = "urlPrefix";	
	public static final String ATT_ID = "id";
	
	public ESRIURLPrefix() {
		super();
		this.setNodeName(NODE_URL_PREFIX);
	}

	@Override
	protected String getKeyAttribute() {
		return ATT_ID;
	}
	
	@Override
	protected boolean useNodeValue() {
		// Returning true makes the node's text the value that getNodeValue gives to
		// ESRIConfigHelper.
		return true;
	}
	
	public String getID() {
		return getStrAttribute(ATT_ID);
	}

	public void setID(String id) {
		setStrAttribute(ATT_ID, id);
	}

}
