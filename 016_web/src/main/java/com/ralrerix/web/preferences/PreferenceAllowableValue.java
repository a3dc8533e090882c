package com.ralrerix.web.preferences;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;

/**
 * Encapsulates a single value that a preference definition is allowed to have. 
 */
public class PreferenceAllowableValue implements Comparable<PreferenceAllowableValue> {
	public PreferenceAllowableValue() {
		
	}
	
	private String _description = "";
	
	private String _descriptionID = "";
	
	private String _value = "";
	
	private String _name = "";
	
	public void setValue(String value){
		this._value = value;
	}
	
	/**
	 * Returns the enumeration value to which the stored value maps.
	 * If it does not map to one, returns the stored value itself.
	 * 
	 * @return The string to which the preference value maps.
	 */
	public String getValue(){
		String result;

		// Enumeration lookup comes first; the raw value is the fallback when it maps to nothing.
		result = ReflectionHelper.getEnumerationValue(this._value);
		if (result == null) {
			result = this._value;
		}
		return result;
	}
	
	public String getName(){
		return _name;
	}
	public void setName(String name){
		this._name = name;
	}
	
	public String getDescription(){
		return _description;
	}
	public void setDescription(String description){
		_description = description;
	}
	
	public String getDescriptionID(){
		return _descriptionID;
	}
	public void setDescriptionID(String descriptionID){
		_descriptionID = descriptionID;
	}
	
	protected void setAttributes(Attributes atts){
		setAttributes(atts,false);
	}
	
	protected void setAttributes(Attributes atts, boolean resetFlag){
		// On reset the name is never changed; other attributes change only when present.
		if(!resetFlag)
			setName(atts.getValue("n"));
		if(!resetFlag || atts.getValue("v") != null)
			setValue(atts.getValue("v"));
		if(!resetFlag || atts.getValue("des") != null)
			setDescription(atts.getValue("des"));
		if(!resetFlag || atts.getValue("des-id") != null)
			setDescriptionID(atts.getValue("des-id"));
		
	}

	protected void buildXmlAttributes(XMLBuilder xmlBuffer) {
		xmlBuffer.addAttribute("n", _name);
		xmlBuffer.addAttribute("des-id", _descriptionID);
		xmlBuffer.addAttribute("des", _description);
		// Writes the raw stored value, not the mapped value getValue returns.
		xmlBuffer.addAttribute("v", _value);					
    }
	
	/**
	 * Allows for valid values to be compared by description for easy sorting
	 */
	@Override
	public int compareTo(PreferenceAllowableValue that){
		// Ordered and compared by description only, so two values with equal descriptions count as
		// duplicates; a null description fails here.
		return this.getDescription().compareTo(that.getDescription());
	}
	
	/**
	 * Implements the equals method to allow for Set.contains() to work properly
	 */
	@Override
	public boolean equals(Object that){
		if (that == this){
			return true;
		} else if (that instanceof PreferenceAllowableValue) {
			return this.getDescription().equals(((PreferenceAllowableValue) that).getDescription());
		} 
		return false;
	}
	
	/**
	 * Provides a consistent hashing based on the underlying implementation of 
	 * equals() as to be able to place these values in a Set or Map
	 */
	@Override
	public int hashCode(){
		// Must stay on the description alone to agree with equals.
		return _description.hashCode();
	}
}
