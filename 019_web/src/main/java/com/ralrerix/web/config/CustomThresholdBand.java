/*
 * Models a "ThresholdBand" element that carries a title and a combined image URL, with a nested
 * child registered under "Thresholds" as a CustomThresholdList and reached through
 * getCustomThresholdList.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class CustomThresholdBand extends AbstractConfigurationElement
{
	public static final String NODE_BAND = "ThresholdBand";	
	protected static final String ATT_TITLE  = "title";
	protected static final String ATT_COMBINED_IMAGE_URL    = "combinedImageURL";
	
	public CustomThresholdBand()
	{
		setNodeName(NODE_BAND);
		// The name "Thresholds" must match the string that getCustomThresholdList passes to
		// getElement.
		registerElement("Thresholds", CustomThresholdList.class);
	}
	
	@Override
	protected String getKeyAttribute() { return null; }
	
	public String getTitle() { return getStrAttribute(ATT_TITLE); }
	public void setTitle(String s) { setStrAttribute(ATT_TITLE, s); }
	
	public String getCombinedImageURL() { return getStrAttribute(ATT_COMBINED_IMAGE_URL); }
	public void setCombinedImageURL(String s) { setStrAttribute(ATT_COMBINED_IMAGE_URL, s); }	
	
	public CustomThresholdList getCustomThresholdList() { return (CustomThresholdList)getElement("Thresholds"); }
}
