/*
 * Wraps the custom group held by the inherited object info. When the bean collects data, it makes
 * sure the group is populated and then sets the XML status. Its XML and flat state hooks do
 * nothing, and it has no document or state handler.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.web.objects.WebCustomGroup;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Document;

class CustomGroupBeanImpl extends AbstractEditableObjectBean implements CustomGroupBean {

	private WebCustomGroup customGroup;

	protected WebEventHandler newDefaultEventHandler() {
		return new CustomGroupEventHandler();
	}
	
	public WebCustomGroup getCustomGroup() throws WebBeanException {
		// The cast runs once; later calls return the kept group without consulting getObjectInfo
		// again.
		if (customGroup == null)
        {
            customGroup = (WebCustomGroup)getObjectInfo();
        }
		return customGroup;
	}

	public CustomGroupBeanImpl() {
		super();
		this._objectType = 1;
	}

	protected void saveXMLState(XMLStateSerializer serializer, int flags) { }

	public Document getDocument() throws WebBeanException { return null; }
	protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer currentElt) { }

	protected AbstractHandler getStateHandler() {
		return null;
	}

	void setDefaultFlags() {
		super.setDefaultFlags();
		this._flags |= 0x20;
	}

	protected void doCollectData() throws WebBeanException {
		WebCustomGroup group = getCustomGroup();
		// Populating only when needed avoids reloading on repeated collection. A
		// WebObjectsException is passed up wrapped in a WebBeanException, and the XML status is
		// then not set.
		if (!group.isPopulated()) {
			try {
				group.populate();
			} catch (WebObjectsException x) {
				throw new WebBeanException(x);
			}
		}
		setXMLStatus(3);
	}

	public int getType() {
		return 517;
	}

}
