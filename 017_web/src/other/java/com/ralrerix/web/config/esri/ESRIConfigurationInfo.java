package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * ESRIConfigurationInfo is the top-level class modeling all ESRI configurations.
 */ 
public class ESRIConfigurationInfo extends AbstractConfigurationElement
{
    /** ESRI configuration node name **/
    public final static String NODE_ESRICONFIGURATION = "ec";

    /**
     * Constructs a new ESRIConfigurationInfo object.
     */
    public ESRIConfigurationInfo()
    {
        super();
        // The node name is set before any child is registered so that the element identifies
        // itself as the "ec" node from the start.
        setNodeName(NODE_ESRICONFIGURATION);
        // Each registered name is the key its getter passes to getElement, so a rename here must
        // be matched in that getter or the lookup will not find this element.
        registerElement("bms", BaseMapsInfoList.class);
        registerElement("pjs", RalrerixProjectsInfoList.class);
        registerElement("layers", ESRIAreaLayersInfoList.class);
        registerElement("shapes", GeoShapesInfoList.class);
        registerElement("webmaps", ESRIWebMapsInfoList.class);
        registerElement("roles", GeoRolesInfoList.class);
        registerElement("apps", ESRICloudAppsInfo.class);
        registerElement("proxyURLs", ESRIProxyURLList.class);
    }

    /*
     * Abstract method implementation.
     * ESRIConfigurationInfo only represents a single composite node information,
     * it doesn't have a key attribute.
     */
    protected String getKeyAttribute()
    {
        // Returning null marks this as a single composite node with no key attribute; there is
        // only one of it.
        return null;
    }

    /**
     * Returns the BaseMaps configuration information.
     * 
     * @return The BaseMaps configuration information.
     */
    public BaseMapsInfoList getBaseMaps()
    {
        return (BaseMapsInfoList)getElement("bms");
    }

    /**
     * Returns the RalreRix project configuration information.
     * 
     * @return The RalreRix project configuration information.
     */
    public RalrerixProjectsInfoList getRalrerixProjects()
    {
        return (RalrerixProjectsInfoList)getElement("pjs");
    }
    
    /**
     * Returns the ESRI area layers configuration information.
     * 
     * @return The ESRI area layer configuration information.
     */
    public ESRIAreaLayersInfoList getESRIAreaLayers()
    {
        return (ESRIAreaLayersInfoList)getElement("layers");
    }

    /**
     * Returns the Geo roles configuration information.
     * 
     * @return The Geo roles configuration information.
     */
    public GeoRolesInfoList getGeoRoles()
    {
        return (GeoRolesInfoList)getElement("roles");
    }

    /**
     * Returns the Geo shapes configuration information.
     * 
     * @return The Geo shapes configuration information.
     */
    public GeoShapesInfoList getGeoShapes()
    {
        return (GeoShapesInfoList)getElement("shapes");
    }

    /**
     * Returns the ESRI web maps information.
     * 
     * @return The ESRI web maps configuration information.
     */
    public ESRIWebMapsInfoList getESRIWebMaps()
    {
        return (ESRIWebMapsInfoList)getElement("webmaps");
    }

    /**
     * Returns the ESRI cloud applications configuration information.
     * 
     * @return The ESRI cloud applications configuration information.
     */
    public ESRICloudAppsInfo getESRICloudApps()
    {
        return (ESRICloudAppsInfo)getElement("apps");
    }

    /**
     * Returns the proxy URL configuration registered under "proxyURLs".
     */
    public ESRIProxyURLList getProxyURLs()
    {
        // The cast matches the class registered under "proxyURLs"; registering another class under
        // that name would make this cast fail at run time.
        return (ESRIProxyURLList)getElement("proxyURLs");
    }
}
