package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * A list of "ThresholdBand" elements of the custom thresholds, accessed by position.
 */
public class CustomThresholdBandList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "ThresholdBands";

	public CustomThresholdBandList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(CustomThresholdBand.NODE_BAND, CustomThresholdBand.class);
	}

	public CustomThresholdBand getCustomThresholdBand(int index)
	{
		return (CustomThresholdBand) get(index);
	}
}
