/*
 * Top-level "Thresholds" element that groups two band lists, one under ThresholdColorBands and one
 * under ThresholdImageBands. Both use the same CustomThresholdBandList type and differ only in the
 * name they are registered under.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class CustomThresholdsInfo extends AbstractConfigurationElement 
{
	public static final String NODE_THRESHOLDS = "Thresholds";
	public CustomThresholdsInfo()
	{
		setNodeName(NODE_THRESHOLDS);
        //sub-elements
        registerElement("ThresholdColorBands", CustomThresholdBandList.class);
        // Each getter casts the child it looks up by name, so a renamed registration must be
        // matched in its getter.
        registerElement("ThresholdImageBands", CustomThresholdBandList.class);
	}
	
	@Override
	protected String getKeyAttribute() { return null; }	

	public CustomThresholdBandList getCustomThresholdColorBandList() { return (CustomThresholdBandList)getElement("ThresholdColorBands"); }
	public CustomThresholdBandList getCustomThresholdImageBandList() { return (CustomThresholdBandList)getElement("ThresholdImageBands"); }
}
