package com.ralrerix.web.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WebFormatPropertySetImpl extends WebPropertySetImpl implements WebPropertySet {

	WebFormatPropertySetImpl(WebObjectsFactory factory) {
		super(factory);
	}

	WebFormatPropertySetImpl(WebObjectsFactory factory, String ID) {
		super(factory, ID);
	}

	WebFormatPropertySetImpl(WebObjectsFactory factory, String ID, WebPropertyGroup parentPropGroup) {
		super(factory, ID, parentPropGroup);
	}

	protected WebProperty createProperty(Node prNode, WebPropertySet theParentPS) {
		return new WebPropertyImpl(factory, prNode, theParentPS);
	}

	protected Object clone() {
		WebFormatPropertySetImpl theClone = new WebFormatPropertySetImpl(factory, getID());
		theClone.copy(this);
		return theClone;
	}

	/**
	 * Returns the format owning the group of this set, or null when there is no group.
	 */
	WebFormatImpl getFormatImpl() {
		WebPropertyGroupImpl propGroup = (WebPropertyGroupImpl) parentPropGroup;
		return propGroup == null ? null : (WebFormatImpl) propGroup.parentObjInfo;
	}

	/**
	 * Returns false when there is no group, or the group has no owner.
	 */
	private boolean isOwnerFormatDefault() {
        WebFormatPropertyGroupImpl propGroup = (WebFormatPropertyGroupImpl)parentPropGroup;
        boolean isDefault = false;
        if(propGroup!=null){
            // The default format of a project is its format definition.
            isDefault = propGroup.parentObjInfo instanceof WebFormatDefImpl;
        }
        return isDefault;       
	}

	/**
	 * A default format writes every property. Any other format writes only properties whose
	 * use-default flag is off.
	 */
	void fillOI(Document document, Element oiElement) {
        boolean populated = false;
        boolean ownerIsDefault = isOwnerFormatDefault();
	    // add the properties for property set
        Element prs = document.createElement("prs");
		for (int k = 0; k < size(); k++) {
			WebProperty anAttrProperty = get(k);
			//The custom format is only applicable when the property has been modified
			//or the owner format is default.
			if( ownerIsDefault || !anAttrProperty.getUseDefault()){
                ((WebPropertyImpl)anAttrProperty).fillPRS(document, prs);
                populated = true;
			}
		}

        // The prs element is attached only if at least one property was written, so an untouched
        // set adds nothing.
        if(populated){
            oiElement.appendChild(document.importNode(prs, true));
        }
	}


}
