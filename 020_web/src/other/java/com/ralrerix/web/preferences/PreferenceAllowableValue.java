package com.ralrerix.web.preferences;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;

/**
 * An allowed choice for a preference. Ordering and equality use only the description.
 */
public class PreferenceAllowableValue implements Comparable<PreferenceAllowableValue> {
	private String _description = "";
	private String _descriptionID = "";
	private String _value = "";
	private String _name = "";

	// setters and getters
	public void setValue(String v) {
		_value = v;
	}

	public String getValue() {
		// An enumeration reference resolves to its value; anything else is returned as stored.
		String valueFromEnum = ReflectionHelper.getEnumerationValue(_value);
		return (valueFromEnum != null ? valueFromEnum : _value);
	}

	public String getName() {
		return _name;
	}

	public void setName(String n) {
		_name = n;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String d) {
		_description = d;
	}

	public String getDescriptionID() {
		return _descriptionID;
	}

	public void setDescriptionID(String id) {
		_descriptionID = id;
	}

	// Used by the XML builders and parsers.
	protected void setAttributes(final Attributes atts) {
		// Without the flag, missing attributes set the fields to null.
		setAttributes(atts, false);
	}

	// Used by the XML builders and parsers; when the flag is set, only present
	// attributes replace values and the name is kept.
	protected void setAttributes(final Attributes atts, boolean clusterPropagate) {

		// set name
		if (!clusterPropagate)
			setName(atts.getValue("n"));

		// set value
		if (!clusterPropagate)
			setValue(atts.getValue("v"));
		else if (atts.getValue("v") != null)
			setValue(atts.getValue("v"));

		// set description
		if (!clusterPropagate)
			setDescription(atts.getValue("des"));
		else if (atts.getValue("des") != null)
			setDescription(atts
					.getValue("des"));

		// set description-id
		if (!clusterPropagate)
			setDescriptionID(atts.getValue("des-id"));
		else if (atts.getValue("des-id") != null)
			setDescriptionID(atts
					.getValue("des-id"));
	}

	protected void buildXmlAttributes(final XMLBuilder xmlbuilder) {

		xmlbuilder.addAttribute("n", _name);

		// write description ID attribute
		xmlbuilder.addAttribute("des-id",
				_descriptionID);

		// write description attribute
		xmlbuilder.addAttribute("des",
				_description);

		// Writes the raw stored value, not the resolved value that getValue returns.
		xmlbuilder.addAttribute("v", _value);
	}
	

    /*  (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(PreferenceAllowableValue obj) {
		// Throws if either description was set to null, for example by a missing "des" attribute.
		return getDescription().compareTo(obj.getDescription());
	}
    
    /**
     * This overloads equals and does not override Object.equals, so collections do not call it;
     * hashCode is left as inherited.
     */
    public boolean equals(PreferenceAllowableValue other) {
		return getDescription().equals(other.getDescription());
    }
}
