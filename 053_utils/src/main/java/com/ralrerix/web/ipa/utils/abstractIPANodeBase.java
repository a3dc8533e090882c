package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 *
 * base class for all IPA nodes: Handles the unique ID of each node
 */
public abstract class abstractIPANodeBase extends
		AbstractConfigurationElement {
	
	public static final String ATT_ID = "i";
	
	@Override
	protected String getKeyAttribute() {
		// All subclasses use the ATT_ID as the key attribute
		return ATT_ID;
	}
	
	/**
	 * Get the id of the object
	 *
	 * @return The value
	 */
	public String getId() {
		return getStrAttribute(ATT_ID);
	}

	/**
	 * Set the id of the object, only if no id is set yet
	 *
	 * @param id
	 */
	public void setId(String id) {
		// The id can be set only once. Later calls are ignored, so build cannot overwrite an id
		// that was already read from XML.
		if (getId() == null) {
			setStrAttribute(ATT_ID, id);
		}
	}

	/**
	 * Set the position of the node among its parent's children ("po")
	 *
	 * @param position
	 */
	public void setPosition(int position) {
		setIntAttribute("po", position);
	}

}
