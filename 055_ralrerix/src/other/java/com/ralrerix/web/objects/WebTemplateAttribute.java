package com.ralrerix.web.objects;

/**
 * The WebTemplateAttribute interface represents an attribute corresponding inside a template. A template attribute
 * is mapped and displayed by the report or document as a WebUnit object.
 * 
 */
	public interface WebTemplateAttribute {
	/**
	 * Returns the axis index on which this attribute is located in the template that owns it.
	 * 
	 * @return 1, 2 or 3 indicating if the attribute is placed on Rows, Columns, or Pages in the template.
	 * 
	 */
		public int getAxisIndex();
		
	/**
	 * Returns the position of this attribute on its axis in the template.
	 * 
	 * @return an integer greater than 0
	 * 
	 */
		public int getPosition();
		
	/**
	 * Returns the WebObjectInfo object which is the target of this attribute. This object is of type ATTRIBUTE
	 * 
	 * @return WebObjectInfo, the target of this attribute.
	 * 
	 * @see com.ralrerix.web.objects.WebObjectInfo
	 */		
		public WebObjectInfo getAttributeInfo();
		
	/**
	 * Returns the form information that corresponds to this attribute.
	 * 
	 * @return WebAttributeForms
	 * 
	 * @see com.ralrerix.web.objects.WebAttributeForms
	 */
		public WebAttributeForms getForms();	
	}
