package com.ralrerix.sdk.kits.webservices.tasks.objects;

/**
 * This object defines the type for an object returned by the search.
 */
@SuppressWarnings("serial")
public class EnumWSFObjectType {
	/**
	 * Holds the type name produced by WSFSearcher.mapObjTypeFromWUToMWS; null until set when built
	 * with the no-argument constructor.
	 */
	private String _value;
	
	public EnumWSFObjectType(String value) {
		_value = value;		
	}
	
	public EnumWSFObjectType() {}
	
	public String getValue() {
		return _value;
	}
	
	public void setValue(String value) {
		_value = value;
	}	

}
