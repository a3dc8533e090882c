package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * ESRIConfigurationInfo is a configuration class for ESRI integration.
 * It corresponds to the top node <i>ec</i> in the ESRI configuration file that defines all of the configurations
 * required for an integration of RalreRix and ESRI.
 * It organizes the configuration elements in these lists: 
 * the Ralrerix Projects List (RalrerixProjectsInfoList "pjs"),
 * Base Maps List (BaseMapsInfoList "bms"),
 * ESRI Layers List (ESRIAreaLayersInfoList "layers"),
 * Geographic Shapes List (GeoShapesInfoList "shapes"),
 * Geographic Roles List (GeoRolesInfoList "roles") and
 * ESRI Saved Maps (ESRIWebMapsInfoList "webmaps"),
 * plus the cloud applications (ESRICloudAppsInfo "apps"),
 * and all the getters on these elements are defined here.
 * 
 */
public class ESRIConfigurationInfo extends AbstractConfigurationElement
{
	/** The root node in the ESRI configuration file */
	public static final String NODE_ESRICONFIGURATION = "ec";
	
	/**
	 * Each registered name must match the getElement() lookup in the getter for that child: "bms",
	 * "pjs" and "webmaps" are repeated as literals, while the others share constants with their
	 * own classes.
	 */
	public ESRIConfigurationInfo(){
		setNodeName(NODE_ESRICONFIGURATION);
		registerElement("bms", BaseMapsInfoList.class);
		registerElement("pjs", RalrerixProjectsInfoList.class);
		registerElement(ESRIAreaLayersInfoList.NODE_ESRIAREALAYERS, ESRIAreaLayersInfoList.class);
		registerElement(GeoShapesInfoList.NODE_GEOSHAPES, GeoShapesInfoList.class);
		registerElement("webmaps", ESRIWebMapsInfoList.class);
		registerElement(GeoRolesInfoList.NODE_GEOROLES, GeoRolesInfoList.class);
		registerElement(ESRICloudAppsInfo.NODE_ESRICLOUDAPPS, ESRICloudAppsInfo.class);
	}
	
	/**
	 * The root "ec" node has no key attribute.
	 */
	protected String getKeyAttribute(){
		return null;
	}
	
	/**
	 * @return bmList The BaseMapsInfoList child node (element) that contains all information of base maps in the configuration file
	 */
	public BaseMapsInfoList getBaseMaps(){
		return (BaseMapsInfoList) getElement("bms");
	}
	
	/**
	 * @return pjlist The RalrerixProjectsInfoList child node (element) that contains all information of RalreRix projects in the configuration file
	 */
	public RalrerixProjectsInfoList getRalrerixProjects(){
		return (RalrerixProjectsInfoList) getElement("pjs");
	}
	
	/**
	 * @return layerList The ESRIAreaLayersInfoList child node (element) that contains all information of ESRI layers in the configuration file
	 */
	public ESRIAreaLayersInfoList getESRIAreaLayers(){
		return (ESRIAreaLayersInfoList) getElement(ESRIAreaLayersInfoList.NODE_ESRIAREALAYERS);
	}
	
	/**
	 * @return roleList The GeoRolesInfoList child node (element) that contains all information of geographic roles in the configuration file
	 */
	public GeoRolesInfoList getGeoRoles(){
		return (GeoRolesInfoList) getElement(GeoRolesInfoList.NODE_GEOROLES);
	}
	
	/**
	 * @return shapesList The GeoShapesInfoList child node (element) that contains all information of geographic shapes in the configuration file
	 */
	public GeoShapesInfoList getGeoShapes(){
		return (GeoShapesInfoList) getElement(GeoShapesInfoList.NODE_GEOSHAPES);
	}
	
	/** @return the list of saved maps */
	public ESRIWebMapsInfoList getESRIWebMaps (){
		return (ESRIWebMapsInfoList) getElement("webmaps");
	}
	
	/** @return the wrapper class for ESRI cloud applications configuration */
	public ESRICloudAppsInfo getESRICloudApps() {
		return (ESRICloudAppsInfo) getElement(ESRICloudAppsInfo.NODE_ESRICLOUDAPPS);
	}
}
