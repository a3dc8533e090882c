/*
 * Holds the list of "layer" elements, each read as an AreaLayerInfo, and finds them by position or
 * by numeric id.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

@SuppressWarnings("unchecked")
public class AreaLayersInfoList extends AbstractConfigurationElementList 
{
	public static final String NODE_AREALAYERS = "layers";
	
	public AreaLayersInfoList()
	{
		setNodeName(NODE_AREALAYERS);
		//sub-elements
		registerElementInList(AreaLayerInfo.NODE_AREALAYER, AreaLayerInfo.class		 );
	}

	@Override
	protected String getKeyAttribute() { return null; }

	public AreaLayerInfo getAreaLayer(int index) { return (AreaLayerInfo) get(index); }
	
	// returns the last layer when no layer has the given id
	public AreaLayerInfo getAreaLayerById(int idx)
	{		
		AreaLayerInfo result = null;
		
		for (int i = 0, n = size(); i < n; i++)
		{
			AreaLayerInfo layerInfo = (AreaLayerInfo) get(i);			
			result = layerInfo;
			// Each id is parsed as a base-10 int, so a non-numeric or absent id throws
			// NumberFormatException; with ids 1, 2, 3 a search for 2 stops on the second layer,
			// and an empty list returns null.
			int layerInfoId = Integer.parseInt(layerInfo.getID(),10);
			if (layerInfoId == idx)
			{
				break;
			}				
		}

		return result;
	}
	
}
