/*
 * Holds one function property: its name, description, data type and default value. populate reads
 * these from the attributes of a single XML element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;

class WebFunctionPropertyImpl implements WebFunctionProperty {

	private String name;
	private String description;
	private int dataType;
	private String defaultValue;
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	public int getDataType() {
		return dataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void populate(Attributes atts) throws SAXSupportException {
		// A missing "dt" gives -1. "pdv" is read raw, so it stays null when absent. Name and
		// description pass their current values as fallbacks, so a missing attribute keeps the old
		// value, which is null on a fresh object.
		dataType = SAXSupport.getIntAttribute("pr", atts, "dt", -1); //$NON-NLS-1$ //$NON-NLS-2$
		defaultValue = atts.getValue("pdv"); //$NON-NLS-1$
		name = SAXSupport.getStrAttribute(atts, "n", name); //$NON-NLS-1$
		description = SAXSupport.getStrAttribute(atts, "des", description); //$NON-NLS-1$
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer();

		str.append("Name : "); //$NON-NLS-1$
		str.append(getName());
		str.append("; "); //$NON-NLS-1$
		str.append("Desc : "); //$NON-NLS-1$
		str.append(getDescription());
		str.append("; "); //$NON-NLS-1$
		str.append("Datatype : "); //$NON-NLS-1$
		str.append(getDataType());
		str.append("; "); //$NON-NLS-1$
		str.append("DefaultValue : "); //$NON-NLS-1$
		str.append(getDefaultValue());
		str.append("; "); //$NON-NLS-1$

		return (str.toString());
	}
   
}
