/*
 * Object info of the fixed locale type that carries a numeric locale ID and the Java Locale
 * converted from it; handleBody reads the ID from lcl_id, and buildXMLBody writes it back inside
 * an l element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Locale;

import org.xml.sax.SAXException;

class WebLocaleObjectInfoImpl
	extends WebObjectInfoImpl
	implements WebLocaleObjectInfo
{
	final static int LOCALE_TYPE = 45;
	private Locale locale;
	private int lcid;
	
	WebLocaleObjectInfoImpl(WebObjectsFactory fact)
	{
		super(fact, LOCALE_TYPE);	
	}
	WebLocaleObjectInfoImpl(WebObjectsFactory fact, String elemID)
	{
		super(fact,elemID, LOCALE_TYPE);
	}
	
	public Locale getLocale() {
		return this.locale;
	}

	
	public int getLCID() {
		return this.lcid;
	}

	@Override
	void handleBody(SAXSupport supp, String elemID, AttributesXt atts)
			throws SAXException, IllegalArgumentException 
	{
		
		this.lcid = atts.getIntValue("lcl_id");
		this.locale = ErrorMsgLib.convertLCIDToJavaLocale(this.lcid);
		
	}

	@Override
	void buildXMLBody(WebXMLBuilder b) {
		super.buildXMLBody(b);

		b.addChild("l");
		// If the conversion gave no Locale, the l element is written without lcl_id even though
		// lcid holds a value.
		if(this.locale != null)
		{
			b.addAttribute("lcl_id", this.lcid);
		}
		b.closeElement();
	}
	
	
	
}
