/*
 * Holds one named format of a container together with its property group, which must be populated
 * before getPropertySets will return it. populateFormatPropertyGroup takes one of two paths. With
 * a template, it clones the template's group and overlays values from prs and pr nodes. Without
 * one, it builds a new group straight from the nodes. Either way it then sets the populated flag.
 * Later edits through format properties reach the container by way of getParentContainer.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class WebFormatImpl extends WebObjectInfoImpl implements WebFormat {

	private WebFormatContainer parentContainer = null;
	private String formatName = null;
	/**
	 * Set only by populateFormatPropertyGroup; while false, getPropertySets throws instead of
	 * returning the inherited group.
	 */
	private boolean isPropPopulated = false;
	private DOMSupport domSupport = null;
	private boolean isDefault = false;

	/**
	 * Both constructors pass type code 23 to the base; this one leaves container, name and DOM
	 * support unset.
	 */
	WebFormatImpl(WebObjectsFactory factory, String path) {
		super(factory, path, 23);
		isDefault = false;
	}
	
	WebFormatImpl(WebObjectsFactory factory, String formatName, WebFormatContainer parentContainer) {
		super(factory, 23);
		this.parentContainer = parentContainer;
		this.formatName = formatName;
		isPropPopulated = false;
		
		domSupport = DOMSupport.newInstance();
		isDefault = false;
	}

	void populateFormatPropertyGroup(NodeList propertySetList, WebFormat formatTemplate) {
		try {
			WebPropertyGroup defaultFormats = null;
		    // With a template, the cloned group is repointed at this format. Each prs node's did
		    // then picks a set, and each pr node's pri picks a property to overwrite.
		    if (formatTemplate != null) {
		        //clone the property group of default formats
		    	defaultFormats = (WebPropertyGroup)
		    		((WebFormatPropertyGroupImpl)formatTemplate.getPropertySets()).clone();
		    	//redirect the parent object information
		    	((WebFormatPropertyGroupImpl) defaultFormats).parentObjInfo = this;
		    	//adjust the property values of the property group based on propertySetList
		    	if (propertySetList != null){
			    	for (int i = 0; i < propertySetList.getLength(); i++) {
			    		Element prs = (Element) propertySetList.item(i);
			    		if ("prs".equals(prs.getNodeName())) {
			    			WebPropertySet webPropSet = defaultFormats.getItemByID(
			    			prs.getAttribute("did"));

							NodeList prChildren = prs.getChildNodes();
							for (int j = 0; j < prChildren.getLength(); j++) {
								Element prElem = (Element) prChildren.item(j);
								if ("pr".equals(prElem.getNodeName())) {
									// get the property that needs to be updated
									int propertyID =
										Integer.parseInt(prElem.getAttribute("pri"));
									// Passing false to both setters skips changeDeltaModifyCache,
									// so loaded values are not recorded as edits. A pru of "1"
									// marks the property as using its default, and any other value
									// clears it.
									WebProperty prop =
										webPropSet.getItemByID(propertyID);
									// Update the properties value with the value from the xml.
									((WebFormatPropertyImpl)prop).setValue(prElem.getAttribute(
										"v"), false);
									((WebFormatPropertyImpl)prop).setUseDefault(prElem.getAttribute(
										"pru").equals("1"),
		                            false);
								}
							}
			    		}
			    	}
		    	}
		    } else {
		    	// Without a template, the new group parses the node list itself, with this format
		    	// as its parent object.
		    	defaultFormats = new WebFormatPropertyGroupImpl(factory, propertySetList, this)	;
		    }
			setPropertyGroup(defaultFormats);
			isPropPopulated = true;
		} catch (WebObjectsException woe) {
			// A checked WebObjectsException, such as one from an unpopulated template's
			// getPropertySets, is rethrown unchecked with the same message and error code.
			WebObjectsRuntimeException wore = new WebObjectsRuntimeException(woe.getMessage(), woe.getErrorCode());
			throw wore;
		}
	}

	WebFormatContainer getParentContainer() {
		return parentContainer;
	}

	String getFormatName() {
		return formatName;
	}

	boolean isPropPopulated() {
		return isPropPopulated;
	}
	
	/**
	 * Before population this throws WebObjectsException with error code -2147205067 and a message
	 * localized to the session locale.
	 */
	public WebPropertyGroup getPropertySets() throws WebObjectsException {
		if (isPropPopulated) {
			return super.getPropertySets();
		} else {
			String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
			-2147205067);
			throw new WebObjectsException(errorMessage, -2147205067);
		}
	}
	
	void setIsDefaultFormat(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	boolean isDefaultFormat() {
		return isDefault;
	}
}
