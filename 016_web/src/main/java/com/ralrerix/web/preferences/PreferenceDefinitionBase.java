package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class PreferenceDefinitionBase implements PreferenceDefinition{
	/**
	 * The name of the preference.
	 */
	protected String _name;
	
	/**
	 * The description of the preference used in preferences to annotate setting.
	 */
	protected String _description = "";
	
	/**
	 * The value of the preference.
	 */
	protected String _value = "";
	
	/**
	 * The tag associated with the data type of the source (e.g. "boolean", "integer", etc)
	 */
	protected String _type = "";
	
	/**
	 * The scope of the preference. Mutable at runtime.
	 */
	protected PreferenceLevel _scope;
	
	/**
	 * The hierarchy of scopes / levels of preferences for an application.
	 */
	protected PreferenceLevels _levels;
	
	/**
	 * Used as the logging source class name in setValue.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.preferences.PreferenceDefinitionImpl"; 

	
	/**
	 * 
	 * A boolean that defines if the preference associated with this 
	 * preference definition should be set to the same value on all 
	 * servers in a cluster environment.
	 */
	protected boolean _clusterPropagate = true;
	
	/**
	 *  The list of allowable values for the preference associated with us. 
	 */
	protected List<PreferenceAllowableValue> _allowableValues = new ArrayList<PreferenceAllowableValue>();
	
	private PreferencesMapSources preferencesMapSources;
	
	
	@Override
	public String getName() {
		return _name;
	}
	
	@Override
	public String getValue(){
		return _value;
	}
	
	@Override
	public void setValue(String value){
		// An invalid value is logged and dropped, leaving the previous value in place.
		if (validateDataType(value) ){			
			_value = value;
		}
		else{
			// Invalid values are logged and ignored.
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setValue", "Invalid preference value found: "+value);
		}			
	}
	
	@Override
	public String getDescription(){
		return _description;
	}
	
	@Override
	public void setDescription(String description){
		_description = description;		
	}
	
	@Override
	public PreferenceLevel getScope() {
		return _scope;
	}
	
	@Override
	public void setScope(PreferenceLevel scope) throws IllegalArgumentException{
		if (scope == null){
			throw new IllegalArgumentException("Preference level cannot be null");
		}
		
		_scope = scope;
	}	

	/**
	 * Validates and sets preference definition state from XML.
	 */
	protected abstract void setAttributes(Attributes atts, PreferenceLevels level) throws PreferencesException;

	/**
	 * Validates and sets preference definition state from XML.
	 * When resetFlag is set, only attributes present in the XML are applied.
	 */
	protected abstract void setAttributes(Attributes atts, PreferenceLevels level, boolean resetFlag) throws PreferencesException;
	
	/**
	 * Tells if a preference should be set on all servers, 
	 * hence allowing for a reset to be done.
	 * Set in the configuration file
	 * @param set a value
	 */
	@Override
	public void setClusterPropagate(boolean set){_clusterPropagate = set;}
	
	/**
	 * Returns the cluster propagates attribute
	 */
	@Override
	public boolean clusterPropagate(){
		return _clusterPropagate;
	}
	
	
	/**
	 * Sets the data type of the preference
	 * Set in the configuration file
	 * @param type the type of preference
	 */
	@Override
	public void setType(String type){
		if (type == null){
			_type = "";
		}else {
			_type = type;
		}
	}
	
	@Override
	public String getType(){
		return _type;
	}
	
	
	/**
	 * Returns the list of allowable values for this PreferenceDefinition.
	 * 
	 * @return a collection of objects of type PreferenceAllowableValue; empty if no
	 *  allowable values were specified.
	 */
	@Override
	public List<PreferenceAllowableValue> getAllowableValues(){
		return _allowableValues;
	}
			
	
	protected abstract void validate(String value, Preferences context, Object coupler) throws PreferencesException;	
	
	/*
	 * Allow subclass to populate the attributes.
	 */
	protected abstract void buildXmlAttributes(XMLBuilder xmlBuffer);
	
	void setPreferencesMapSources(PreferencesMapSources preferencesMapSources){
		this.preferencesMapSources = preferencesMapSources; 
	}
	
	PreferencesMapSources getPreferenceMapSources() {
		return this.preferencesMapSources;
	}
	
	PreferencesMap getPreferencesMap(PreferenceLevel level, CacheHint hint) {
		PreferencesMap result = null;
		// Returns null when no map sources were set.
		if(preferencesMapSources != null)
			result = preferencesMapSources.get(level , hint);
		return result;
	}
		
	void buildXml(XMLBuilder buffer){
		// Subclass attributes are written inside the "pr" element, between open and close.
		buffer.addChild("pr");
		buildXmlAttributes(buffer);
		buffer.closeElement();		
	}
	
	
	protected void setEnumPreferenceLevels(PreferenceLevels enumValues){
		if (enumValues == null){
			throw new MSTRUncheckedException("PreferenceLevels enumeration cannot be null.");
		}
		_levels = enumValues;			
	}
	
	protected PreferenceLevels getEnumPreferenceLevels(){
		return _levels;
	}
	
	protected void setName(String name)
	{
		this._name = name;
	}
	
	@Override
	public String toString(){
		XMLBuilder xmlBuffer = new XMLBuilder();
		buildXml(xmlBuffer);
		return xmlBuffer.getBuffer().toString();	
	}
	
	
	protected boolean validateDataType(String value){
		// Booleans accept "1", "0", "true" or "false" in any case; anything else, including null,
		// fails.
		if("boolean".equalsIgnoreCase(_type)){
			return("1".equalsIgnoreCase(value) || "0".equalsIgnoreCase(value) 
					|| "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) );						
		}else if("integer".equalsIgnoreCase(_type)){
			try{
				// Null and out-of-range numbers throw and so count as invalid.
				Integer.parseInt(value);
				return true;
			}catch(Exception e){
				return false;
			}
		}else if("real".equalsIgnoreCase(_type)){
			try{
				// Double.parseDouble also accepts forms like "NaN" and "1e3".
				Double.parseDouble(value);
				return true;
			}catch(Exception e){
				return false;
			}
		}
		// for 'string' and other types just return true
		return true;
	}
}
