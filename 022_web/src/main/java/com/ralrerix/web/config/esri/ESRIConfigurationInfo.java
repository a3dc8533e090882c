/*
 * Defines the root configuration node "ec" and maps each child node name to the element class that
 * parses it. Typed getters fetch those elements by the same names and cast them. ESRIConfigHelper
 * reads the getters to build the client blocks, and the merge flag is only stored and returned
 * here.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.web.config.AreaLayersInfoList;
import com.ralrerix.web.config.shape.MSTRShapeConfigurationInfo;

public class ESRIConfigurationInfo extends MSTRShapeConfigurationInfo
{

	/**
	 * Also used by ESRIConfigHelper as the property name that wraps the client configuration.
	 */
	public static final String NODE_ESRICONFIGURATION = "ec";//ESRI Configuration

	/**
	 * Starts false; changed only through setMergedWithShapeConfig.
	 */
	private boolean mergedWithShapeConfig = false;

	public ESRIConfigurationInfo()
	{
		setNodeName(NODE_ESRICONFIGURATION);

		// The names registered here must match the strings the getters pass to getElement, or the
		// getters cannot find the parsed element.
		registerElement("bms",
				BaseMapsInfoList.class);
		registerElement("pjs",
				RalrerixProjectsInfoList.class);

		registerElement("webmaps",
				ESRIWebMapsInfoList.class);
		registerElement("apps",
				ESRICloudAppsInfo.class);
		registerElement("shapes",
				ESRIGeoShapesInfoList.class);
		registerElement("proxyURLs", ESRIProxyURLList.class);
		// Both prefix-list node names are registered, so either spelling is parsed;
		// ESRIConfigHelper merges the two lists.
		registerElement(ESRIURLPrefixList.NODE_URL_PREFIX_LIST, ESRIURLPrefixList.class);
		registerElement(ESRIURLPrefixListNew.NODE_URL_PREFIX_LIST_NEW, ESRIURLPrefixListNew.class);
		registerElement("jsapiurl", ESRIJSAPIUrlInfo.class);
	}

	@Override
	protected String getKeyAttribute()
	{
		// Returning null means the root node is not identified by a key attribute.
		return null;
	}

	public BaseMapsInfoList getBaseMaps()
	{
		return (BaseMapsInfoList) getElement("bms");
	}

	public RalrerixProjectsInfoList getRalrerixProjects()
	{
		return (RalrerixProjectsInfoList) getElement("pjs");
	}

	public AreaLayersInfoList getESRIAreaLayers()
	{
		return (AreaLayersInfoList) getElement("layers");
	}

	public ESRIWebMapsInfoList getESRIWebMaps()
	{
		return (ESRIWebMapsInfoList) getElement("webmaps");
	}

	public ESRICloudAppsInfo getESRICloudApps()
	{
		return (ESRICloudAppsInfo) getElement("apps");
	}

	@Override
	public ESRIGeoShapesInfoList getGeoShapes()
	{
		return (ESRIGeoShapesInfoList) getElement("shapes");
	}

	public ESRIProxyURLList getProxyURLs()
	{
		return (ESRIProxyURLList) getElement("proxyURLs");
	}

	public ESRIURLPrefixList getURLPrefixList()
	{
		return (ESRIURLPrefixList) getElement(ESRIURLPrefixList.NODE_URL_PREFIX_LIST);
	}
	
	public ESRIURLPrefixListNew getURLPrefixListNew()
	{
		return (ESRIURLPrefixListNew) getElement(ESRIURLPrefixListNew.NODE_URL_PREFIX_LIST_NEW);
	}
	
	public ESRIJSAPIUrlInfo getJSAPIURL()
	{
		return (ESRIJSAPIUrlInfo) getElement("jsapiurl");
	}

	public boolean isMergedWithShapeconfig()
	{
		return this.mergedWithShapeConfig;
	}

	public void setMergedWithShapeConfig(boolean pMergedWithShapeconfig)
	{
		this.mergedWithShapeConfig = pMergedWithShapeconfig;
	}
}
