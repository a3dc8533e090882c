package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWHTMLDef;

/**
 * RWHTMLDef represents an HTML container of a document: a field of unit type 107 (DSS field type
 * 10) whose content is a URL or HTML text, as its FormattingHTML format says.
 */
class RWHTMLDefImpl extends RWFieldDefImpl implements RWHTMLDef {

	RWHTMLDefImpl(String key, RWDefinitionImpl def) {
		super(107, key, def);
	}

	/**
	 * The HTMLType of the FormattingHTML format: 0 for a URL, 1 for HTML text.
	 */
	int getHTMLType() {
		return Integer.parseInt(getFormat().getValue("FormattingHTML", "HTMLType", "0"));
	}

	int getDssFieldType() {
		return 10;
	}

	RWObjectImpl newObject() {
		return new RWHTMLObjectImpl(this);
	}
}
