package com.ralrerix.sdk.kits.webservices.tasks.objects;

/**
 * This object defines the subType within the type for an object
 * returned by the search.
 */
@SuppressWarnings("serial")
public class EnumWSFObjSubType {
	/**
	 * Holds the subtype name produced by WSFSearcher.mapSubTypeFromWUToWSF; null when built with
	 * the no-argument constructor.
	 */
	private String _value;
	
	public EnumWSFObjSubType(String value) {
		_value = value;		
	}
	
	public EnumWSFObjSubType() {}
	
	public String getValue() {
		return _value;
	}
	
	public void setValue(String value) {
		_value = value;
	}	
	
}
