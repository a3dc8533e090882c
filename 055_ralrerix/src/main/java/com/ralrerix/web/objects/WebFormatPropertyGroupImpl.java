/*
 * A property group whose sets are created as format property sets, so each set builds its
 * properties the format way.
 */
package com.ralrerix.web.objects;

import org.w3c.dom.NodeList;

class WebFormatPropertyGroupImpl extends WebPropertyGroupImpl {

	WebFormatPropertyGroupImpl(WebObjectsFactory factory, NodeList prsList, WebObjectInfo parentObjInfo) {
		super(factory, prsList, parentObjInfo);
	}

	protected WebPropertySet createWebPropertySetImpl(String ID, WebPropertyGroup parentPropGroup) {
		return (WebPropertySet) new WebFormatPropertySetImpl(factory, ID, parentPropGroup);
	}

	/**
	 * The clone is rebuilt from the same node list and parent, then copy brings over this group's
	 * state.
	 */
	protected Object clone() {
	    WebFormatPropertyGroupImpl theClone = new WebFormatPropertyGroupImpl(factory, propertySetNodeList, parentObjInfo);
	    theClone.copy(this);
	    return theClone;
	}

}
