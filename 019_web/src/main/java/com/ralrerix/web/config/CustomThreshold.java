/*
 * Represents one "Threshold" element: a start and an end integer value, a background colour and an
 * image URL, all stored as attributes of the element. It names no key attribute, unlike the id- or
 * name-keyed elements elsewhere in this package.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class CustomThreshold extends AbstractConfigurationElement 
{
	public static final String NODE_THRESHOLD = "Threshold";	
	protected static final String ATT_START_VALUE  = "startValue";
	protected static final String ATT_END_VALUE    = "endValue";
	protected static final String ATT_BACKGROUND_COLOR       = "backgroundColor";
	protected static final String ATT_IMAGE_URL       = "imageURL";
	
	public CustomThreshold()
	{
		setNodeName(NODE_THRESHOLD);
	}
	
	@Override
	protected String getKeyAttribute() { return null; }
	
	/**
	 * Start and end are separate int attributes; the class does not relate one to the other.
	 */
	public int getStartValue() { return getIntAttribute(ATT_START_VALUE); }
	public void setStartValue(int i) { setIntAttribute(ATT_START_VALUE, i); }
	
	public int getEndValue() { return getIntAttribute(ATT_END_VALUE); }
	public void setEndValue(int i) { setIntAttribute(ATT_END_VALUE, i); }
	
	/**
	 * The colour and image URL getters return the stored string as is, with no empty-string
	 * fallback, so an absent attribute can come back as null.
	 */
	public String getBackgroundColor() { return getStrAttribute(ATT_BACKGROUND_COLOR); }
	public void setBackgroundColor(String s) { setStrAttribute(ATT_BACKGROUND_COLOR, s); }	
	
	public String getImageURL() { return getStrAttribute(ATT_IMAGE_URL); }
	public void setImageURL(String s) { setStrAttribute(ATT_IMAGE_URL, s); }		
	
}
