package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;

/**
 * Numeric preference that also accepts the empty string; min and max are kept as strings from the
 * XML.
 */
public class EmptyNumericStringPreferenceDefinition extends PreferenceDefinitionImpl{
	/**
	 * Implements validation.  Any empty string is considered valid.  Any non-empty string
	 * is considered valid if and only if it is an integer, within the range set
	 * by setMin/Max when both bounds are valid integers.
	 */
	@Override
	protected String validateTransmute(String value, Preferences context, Object coupler) throws PreferencesException {
		//null is never allowed, but empty string is okay
		boolean valid = true;
		// Null is rejected, but the empty string is returned unchanged without trimming.
		if (value == null){
			valid = false;
		} else if (value.length() > 0){ 
			value = value.trim();
			// The range check applies only when both bounds parse; with "" or a bad bound only
			// integer form is checked.
			if (ValidationHelper.isValidInt(getMin()) && ValidationHelper.isValidInt(getMax()))
				valid = ValidationHelper.isValidInt(value, Integer.parseInt(getMin()), Integer.parseInt(getMax()));
			valid = ValidationHelper.isValidInt(value) && valid;
		}

		if (valid == false){
			// The message holds the rejected value, which is null when the input was null.
			throw new PreferencesException(value);
		}
		
		// Returns the trimmed form, so " 5 " is stored as "5".
		return value;
	}
	
	/*
	 * Validates and sets preference definition state from XML,
	 * including the min and max attributes.
	 * 
	 * @see com.ralrerix.web.preferences.PreferenceDefinitionImpl#setAttributes(org.xml.sax.Attributes, com.ralrerix.web.preferences.PreferenceLevels, boolean)
	 */
	@Override
	protected void setAttributes(Attributes atts, PreferenceLevels level, boolean resetFlag) throws PreferencesException{
		super.setAttributes(atts, level, resetFlag);		
		// A full load always overwrites the bounds, possibly with null; a reset keeps bounds
		// absent from the XML.
		if(!resetFlag)
			setMin(atts.getValue("mn"));
		else if(atts.getValue("mn") != null)
			setMin(atts.getValue("mn"));

		if(!resetFlag)
			setMax(atts.getValue("mx"));
		else if(atts.getValue("mx") != null) 
			setMax(atts.getValue("mx"));		
	}
	
	/**
	 * Adds the attributes of this Preference, including min and max, to the XML builder.
	 */
	@Override
	protected void buildXmlAttributes(XMLBuilder xmlBuffer) {
		super.buildXmlAttributes(xmlBuffer);
		xmlBuffer.addAttribute("mn", getMin());	
		xmlBuffer.addAttribute("mx", getMax());	
			
	}
	
	public EmptyNumericStringPreferenceDefinition(){}

	public EmptyNumericStringPreferenceDefinition(String name, PreferenceLevels pLevels) throws MSTRUncheckedException {
		super(name, pLevels);
	}
	
	/**
	 * This is the parsed form of the max attribute.
	 */
	private String _max = "";
		
	/**
	 * This is the parsed form of the min attribute.
	 */
	private String _min = "";
	
	/**
	 * @param min _min to set
	 */
	void setMin(String min){
		_min = min;
	}

	/**
	 * @return Returns the _min.
	 */
	String getMin() {
		return _min;
	}

	/**	 
	 * @param max _max to set
	 */
	void setMax(String max){
		_max = max;		
	}

	/**
	 * @return Returns the _max.
	 */
	String getMax() {
		return _max;
	}
}
