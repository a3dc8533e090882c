package com.ralrerix.web.ipa;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * A properties template listed in the admin configuration: its name (the key), its type and when
 * it was last modified.
 */
public class IPAAdminPropertiesTemplate extends AbstractConfigurationElement {
	public static final String NODE_TEMPLATE = "template";
	public static final String ATT_NAME = "n";
	public static final String ATT_TYPE = "t";
	public static final String ATT_MODIFIED = "m";

	public IPAAdminPropertiesTemplate() {
		setNodeName(NODE_TEMPLATE);
	}

	@Override
	protected String getKeyAttribute() {
		return ATT_NAME;
	}

	public String getName() {
		return getStrAttribute(ATT_NAME);
	}

	public void setName(String name) {
		setStrAttribute(ATT_NAME, name);
	}

	public String getType() {
		return getStrAttribute(ATT_TYPE);
	}

	public void setType(String type) {
		setStrAttribute(ATT_TYPE, type);
	}

	public String getModified() {
		return getStrAttribute(ATT_MODIFIED);
	}

	public void setModified(String modified) {
		setStrAttribute(ATT_MODIFIED, modified);
	}
}
