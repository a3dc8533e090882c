package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "Thresholds" list of "Threshold" elements of a threshold band, accessed by position.
 */
public class CustomThresholdList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "Thresholds";

	public CustomThresholdList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(CustomThreshold.NODE_THRESHOLD, CustomThreshold.class);
	}

	public CustomThreshold getCustomThreshold(int index)
	{
		return (CustomThreshold) get(index);
	}
}
