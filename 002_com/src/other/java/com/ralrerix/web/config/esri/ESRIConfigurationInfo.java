/*
 * Configuration element for map settings that reuses the shape configuration base. It registers
 * child elements under short node names, and its typed getters fetch those elements by the same
 * names. A separate flag records whether this configuration has been merged with a shape
 * configuration.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.web.config.AreaLayersInfoList;
import com.ralrerix.web.config.shape.MSTRShapeConfigurationInfo;

public class ESRIConfigurationInfo extends MSTRShapeConfigurationInfo
{
	public static final String NODE_ESRICONFIGURATION = "ec";
    /**
     * Plain field, not an XML attribute. Defaults to false until setMergedWithShapeConfig is
     * called.
     */
    private boolean mergedWithShapeConfig = false;

	/**
	 * Each registered name links a child node to its class, and the getters below cast getElement
	 * results using these same strings. Renaming one here requires changing its getter too.
	 */
	public ESRIConfigurationInfo()
	{
		setNodeName( NODE_ESRICONFIGURATION );
		registerElement("bms",BaseMapsInfoList.class);
		registerElement("pjs",RalrerixProjectsInfoList.class);
		registerElement("webmaps",ESRIWebMapsInfoList.class);
		registerElement("apps",ESRICloudAppsInfo.class);
		registerElement("shapes",ESRIGeoShapesInfoList.class);
		registerElement("proxyURLs",ESRIProxyURLList.class);
	}

	@Override
	protected String getKeyAttribute()
	{
		// Null means this element has no key attribute.
		return null;
	}
	

	
	public BaseMapsInfoList getBaseMaps()
	{
		return (BaseMapsInfoList)getElement("bms");
	}
	
	
	public RalrerixProjectsInfoList getRalrerixProjects()
	{
		return (RalrerixProjectsInfoList)getElement("pjs");
	}
	
	public AreaLayersInfoList getESRIAreaLayers()
	{
		return (AreaLayersInfoList)getElement("layers");
	}
	
	public ESRIWebMapsInfoList getESRIWebMaps()
	{
		return (ESRIWebMapsInfoList)getElement("webmaps");
	}
	
	public ESRICloudAppsInfo getESRICloudApps()
	{
		return (ESRICloudAppsInfo)getElement("apps");
	}
	
	@Override
	public ESRIGeoShapesInfoList getGeoShapes()
	{
		return (ESRIGeoShapesInfoList)getElement("shapes");
	}
	
	public ESRIProxyURLList getProxyURLs()
	{
		return (ESRIProxyURLList)getElement("proxyURLs");
	}

    public boolean isMergedWithShapeconfig()
    {
        return mergedWithShapeConfig;
    }

    public void setMergedWithShapeConfig(boolean mergedWithShapeConfig)
    {
        this.mergedWithShapeConfig = mergedWithShapeConfig;
    }
	
}
