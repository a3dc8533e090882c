/*
 * Attr tag that keeps its attribute name in the generic attribute map under the "attribute" key.
 */
package com.ralrerix.web.tags;

class AttrTagImpl extends DynamicTagImpl implements AttrTag {
	AttrTagImpl() {
		super(TAG_NAME_ATTR);
	}

	public String getAttributeName() {
	  return this.getAttribute(ATTR_NAME_ATTRIBUTE);
	}

	public void setAttributeName(String attributeName) {
	  this.setAttribute(
		ATTR_NAME_ATTRIBUTE,
		attributeName);
	}
}
