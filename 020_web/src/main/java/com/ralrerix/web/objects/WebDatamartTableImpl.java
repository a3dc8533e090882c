package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * This class represents a database object.
 *
 */

class WebDatamartTableImpl implements WebDatamartTable {
	
	//Datamart Table attributes.
	private boolean _useAppend;
	/**
	 * The three flags mirror entries in the shared changes map, so setters here are visible to the
	 * owning datamart's delta.
	 */
	private boolean _isPattern;
	private String _name;
	private HashMap _changesMap;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDatamartTableImpl";
	//datamart table attributes
	private static final String DEFINED_TABLE_NAME = "defined_table_name";
	private static final String USE_APPEND = "use_append";
	private static final String IS_PATTERN = "is_pattern";
				
	/**
	 * The map is owned by the caller and shared, not copied.
	 */
	WebDatamartTableImpl(HashMap changesMap) {
		_changesMap = changesMap;
	}

	/** The Name of the database object.
	 * The name may be a "pattern" as such: tbl_#_&_xx_00yy00. 
	 * "#" is replaced by an alphabetic suffix determined by using the 
	 * alphabet in LOWER case unless all of the other alphabetic characters
	 * in the name are in upper case. "&" is replaced by an 8-character
	 * unique identifier. "%" is replaced by an integer suffix. 
	 */
	public String getName() {
		if (Log.logger.isLoggable(Level.FINE)) { 
                Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value", _name);
			}
		return _name;
	}
	
	/** The Name of the database object.
	 * The name may be a "pattern" as such: tbl_#_&_xx_00yy00. 
	 * "#" is replaced by an alphabetic suffix determined by using the 
	 * alphabet in LOWER case unless all of the other alphabetic characters
	 * in the name are in upper case. "&" is replaced by an 8-character
	 * unique identifier. "%" is replaced by an integer suffix. 
	 * @param name the name of the dependent table into which the new data will be stored.
	 * @param isPattern if true, the name is a pattern
	 */
	public void setName (String name, boolean isPattern) {
		if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setName", "Property value", new Object[]{name,String.valueOf(isPattern)});
            }
		_name = name;
		_isPattern = isPattern;
		// Booleans are stored as "1" or "0", the same form loadProperties reads back.
		_changesMap.put(DEFINED_TABLE_NAME, name);
		_changesMap.put(IS_PATTERN, isPattern ? "1" : "0");
	}
	/**
	 * @return True if the table's name is treated as a pattern.
	 */
	public boolean isNamePlaceHolder(){
		if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isNamePlaceHolder", "Property value", String.valueOf(_isPattern));
            }
		return _isPattern;
	}
	/**
	 * Set this to true if the data for the object is meant to be appended 
	 * to the table in the dependent set. False for building and populating 
	 * a new table.
	 */
	public void setAppendToTable(boolean useAppend) {
		if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setAppendToTable", "Property value", String.valueOf(useAppend));
            }
		_useAppend = useAppend;
		_changesMap.put(USE_APPEND, useAppend ? "1" : "0");
	}
	
	public boolean getAppendToTable() {
		if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getAppendToTable", "Property value", String.valueOf(_useAppend));
            }
		return _useAppend;
	}
	
	/**
	 * Unlike setName, the Impl setters change only the field and record nothing in the changes
	 * map.
	 */
	void setNameImpl (String name) {
		_name = name;
	}

	void setUseAppend(boolean useAppend) {
		_useAppend = useAppend;
	}
	
	void setIsPattern(boolean isPattern) {
		_isPattern = isPattern;
	}	

	/**
	 * Sets the datamart table member fields based on the Attributes 
	 * given.  Any value not in attributes will be left as the previously existing value<br>
	 * This method is used by the datamart SAX handler.
	 * 
	 * @param attributes The xml attributes describing the datamart table
	 * @param isState When set to state this method also modifies the changes attribute map.
	 */
	void loadProperties(Attributes attributes, boolean isState) {
		String useAppendValue = attributes.getValue(USE_APPEND);
		String isPatternValue = attributes.getValue(IS_PATTERN);
		String definedTableName = attributes.getValue(DEFINED_TABLE_NAME);
		
		// Any value other than "1" reads as false, including "true".
		if (useAppendValue != null){
			_useAppend = "1".equals(useAppendValue);
			// Raw attribute text is kept when in state mode, so the map reflects the parsed form
			// exactly.
			if (isState){
				_changesMap.put(USE_APPEND, useAppendValue);
			}
		}

		if (isPatternValue != null){
			_isPattern = "1".equals(isPatternValue);
			if (isState){
				_changesMap.put(IS_PATTERN, isPatternValue);
			}
		}
		
		if (definedTableName != null){
			_name = definedTableName;
			if (isState){
				_changesMap.put(DEFINED_TABLE_NAME, definedTableName);
			}
		}
	}
	
	/**
	 * All attributes within the changes map are filled in to the arguments xml builder.
	 * This method is used to build the state of the editable properties of this object.
	 * @param xb The xml builder to use to add xml strings for all of the attributes within the changes map.
	 */
	void saveAttributesForState(WebXMLBuilder xb){
		if (_changesMap != null){
			// The map also holds the role ID entry, so every recorded change, not just table
			// fields, becomes an attribute here.
			for (Iterator iter = _changesMap.keySet().iterator(); iter.hasNext();) {
				String propertyName = null;
				String propertyValue;
				propertyName = (String)iter.next();
				if (propertyName != null){
					propertyValue = (String)_changesMap.get(propertyName);
					// Empty values are left out, keeping blank attributes out of the state XML.
					if (propertyValue != null && propertyValue.length() > 0) {
						xb.addAttribute(propertyName, propertyValue);
					}
				} 
			}
		}
	}
}
