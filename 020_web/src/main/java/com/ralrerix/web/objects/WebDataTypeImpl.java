package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * This class represents a <code>WebDataType</code>.  It will hold all
 * information associated with a data type.  It gets initialized
 * through the function "handle" which pulls in all needed
 * values from a WebDataType XML element.
 * 
 * This class implements WebDataType.
 */
class WebDataTypeImpl implements WebDataType {
	
	/**
	 * Precision and scale default to 0 until handle or a setter assigns them.
	 */
	private int precision;
	private int scale;
	
	private int type = 0;
	
	
	/** 
	 * creates a new WebDataType
	 */
	public WebDataTypeImpl() {
	}

	/* @see com.ralrerix.web.objects.WebDataType#getPrecision() */
	public int getPrecision() {
		return precision;
	}

	/* @see com.ralrerix.web.objects.WebDataType#getScale() */
	public int getScale() {
		return scale;
	}

	/* @see com.ralrerix.web.objects.WebDataType#getType() */
	public int getType() {
		return type;
	}

	//package protected
	void setPrecision(int precision) {
		this.precision = precision;
	}

	//package protected
	void setScale(int scale) {
		this.scale = scale;
	}

	//package protected
	void setType(int type) {
		this.type = type;
	}

	
	//package protected
	void handle(SAXSupport sax, AttributesXt attrs) throws SAXSupportException {
		// a missing type defaults to 0
		type = attrs.getIntValue("ddt", 0);
		// An absent "prec" or "scl" attribute reads as 0, so a re-parse can overwrite earlier
		// values with 0.
		precision = attrs.getIntValue("prec", 0);
		scale = attrs.getIntValue("scl", 0);
	}
	
	/**
	 * Writes the same three attribute names that handle reads, so output from this method parses
	 * back into equal values.
	 */
	void buildXML(WebXMLBuilder xb) {
		xb.addChild("datp").
			addAttribute("ddt", type).
			addAttribute("prec", precision).
			addAttribute("scl", scale).
			closeElement();
	}
}
