/*
 * Holds the "layers" list and registers ESRIAreaLayerInfo for each "layer" child.
 * ESRIConfigurationInfo registers this list under "layers".
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ESRIAreaLayersInfoList  extends AbstractConfigurationElementList
{
	public static final String NODE_ESRIAREALAYERS = "layers";
	
	public ESRIAreaLayersInfoList(){
		setNodeName(NODE_ESRIAREALAYERS);
		registerElementInList(ESRIAreaLayerInfo.NODE_ESRIAREALAYER, ESRIAreaLayerInfo.class);
	}
	
	protected String getKeyAttribute(){
		return null;
	}
	
	/**
	 * Casts the element at the index to the registered layer type.
	 */
	public ESRIAreaLayerInfo getESRIAreaLayer(int index){
        return (ESRIAreaLayerInfo) get(index);
	}
}
